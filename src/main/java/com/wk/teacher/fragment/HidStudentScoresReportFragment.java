/*
 * Adds a hideable filter bar to the student score report inherited from
 * StudentScoreReportFragment. After the activity is created it finds the header, filter and title
 * views in the activity's layout. It then registers a touch callback with GradesStudentActivity,
 * so the activity's touches pass through dispathTouchEvent. A short vertical move, or a tap on the
 * title button, slides mLayout by the filter bar's height, switches the three filter labels'
 * clickability and flips mIsTitleHide. mIsAnim blocks swipes while a slide runs; onAnimationEnd
 * clears it and, after a swipe-up, sets the smaller top margin.
 */
package com.wk.teacher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.wk.teacher.R;
import com.wk.teacher.activity.GradesStudentActivity;

public class HidStudentScoresReportFragment extends StudentScoreReportFragment implements Animator.AnimatorListener,
        View.OnClickListener {

    private boolean mIsTitleHide = false;

    /**
     * True from the start of a slide until onAnimationEnd; dispathTouchEvent ignores all events in
     * between.
     */
    private boolean mIsAnim = false;

    /**
     * Position of the previous touch event, rewritten on every down and move, so swipe distances
     * are measured per event.
     */
    private float lastX = 0, lastY = 0;

    private View mLayout;
    private View mSearchlayout;

    private ListView mListView;

    private boolean isDown = false;

    /**
     * isUp keeps the outcome of the last move; onAnimationEnd uses it to apply the hidden-state
     * margin only after a swipe-up.
     */
    private boolean isUp = false;

    /**
     * The three filter labels inside the hideable bar; setTextViewEnable turns their clicks off
     * while the bar is hidden.
     */
    private TextView popup_bottom_exam, popup_bottom_class, popup_bottom_sbuject;

    private Button report_title_text;

    private View title_layout;

    private View table_title_layout;

    private GradesStudentActivity.MyOnTouchListener myOnTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All views come from the activity's layout through getActivity(), which is why the lookup
        // happens in onActivityCreated instead of onCreateView.
        mLayout = getActivity().findViewById(R.id.grades_layout);
        mSearchlayout = getActivity().findViewById(R.id.hid_layout);
        title_layout = getActivity().findViewById(R.id.title_layout);
        popup_bottom_exam = (TextView) getActivity().findViewById(R.id.popup_bottom_exam);
        popup_bottom_class = (TextView) getActivity().findViewById(R.id.popup_bottom_class);
        popup_bottom_sbuject = (TextView) getActivity().findViewById(R.id.popup_bottom_sbuject);
        table_title_layout = getActivity().findViewById(R.id.table_title_layout);
        mListView = (ListView) getActivity().findViewById(R.id.listGradesView);
        report_title_text = (Button) getActivity().findViewById(R.id.top_title_text);
        report_title_text.setOnClickListener(this);

        initListener();

    }

    private void initListener() {

        // Forwards each touch the activity dispatches to dispathTouchEvent; the cast assumes the
        // host activity is a GradesStudentActivity.
        myOnTouchListener = new GradesStudentActivity.MyOnTouchListener() {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return dispathTouchEvent(ev);
            }
        };
        ((GradesStudentActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);
    }

    /**
     * Starts at most one slide per move event and always returns false.
     */
    private boolean dispathTouchEvent(MotionEvent event) {

        if (!mIsAnim) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastY = y;
                    lastX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas compare against the previous event: a move from y 400 to y 390 with x
                    // changing by 2 gives dY 10 and dX 2. That counts as an upward swipe if the
                    // bar is visible.
                    float dY = Math.abs(y - lastY);
                    float dX = Math.abs(x - lastX);
                    boolean movingDown = y > lastY ? true : false;

                    lastY = y;
                    lastX = x;

                    // Each direction is allowed from one state only, so a repeated swipe in the
                    // same direction is ignored.
                    isUp = dX < 8 && dY > 8 && !mIsTitleHide && !movingDown;/// 判断向上
                    isDown = dX < 8 && dY > 8 && mIsTitleHide && movingDown;// 判断向下

                    if (isUp) {
                        // Slides mLayout up by the filter bar height over 200 ms and disables the
                        // filters; the margin for this state waits for onAnimationEnd.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout, "translationY",
                                new float[] { 0, -mSearchlayout.getHeight() });
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.setDuration(200);
                        animator.start();
                        animator.addListener(this);
                        setTextViewEnable(false);

                    } else if (isDown) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout, "translationY",
                                new float[] { -mSearchlayout.getHeight(), 0 });
                        animator.setDuration(200);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                        animator.addListener(this);

                        setTextViewEnable(true);

                        // Showing restores the margin at once to mLayout plus the title height,
                        // e.g. 180 + 90 = 270, while the slide is still running.
                        setMarginTop(mLayout.getHeight() + title_layout.getHeight());
                    } else {
                        break;
                    }
                    mIsTitleHide = !mIsTitleHide;
                    mIsAnim = true;
                    break;

                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onAnimationCancel(Animator arg0) {
    }

    @Override
    public void onAnimationEnd(Animator arg0) {

        // After a swipe-up the margin becomes the table title plus title heights, e.g. 40 + 90 =
        // 130; after a swipe-down or a tap nothing changes here.
        if (isUp)
            setMarginTop(table_title_layout.getHeight() + title_layout.getHeight());
        mIsAnim = false;
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {
    }

    @Override
    public void onAnimationStart(Animator arg0) {
    }

    @Override
    public void onClick(View v) {
        // a tap is no swipe: the end of its animation leaves the margin set here
        isUp = false;
        // Toggles the bar like a swipe but with a 50 ms slide, and it applies the margin at once
        // in both directions.
        if (!mIsTitleHide) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout, "translationY",
                    new float[] { 0, -mSearchlayout.getHeight() });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(50);
            animator.start();
            animator.addListener(this);

            setTextViewEnable(false);

            setMarginTop(table_title_layout.getHeight() + title_layout.getHeight());

        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout, "translationY",
                    new float[] { -mSearchlayout.getHeight(), 0 });
            animator.setDuration(50);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            animator.addListener(this);

            setTextViewEnable(true);

            setMarginTop(mLayout.getHeight() + title_layout.getHeight());
        }
        mIsTitleHide = !mIsTitleHide;
        mIsAnim = true;
    }

    /**
     * Switches all three filter labels together, so none can be tapped while their bar is slid
     * away.
     */
    private void setTextViewEnable(boolean isEnable) {
        popup_bottom_exam.setClickable(isEnable);
        popup_bottom_class.setClickable(isEnable);
        popup_bottom_sbuject.setClickable(isEnable);
    }
}
