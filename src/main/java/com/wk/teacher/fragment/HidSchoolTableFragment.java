/*
 * Adds swipe- and tap-driven hiding of a search bar on top of the school-table screen inherited
 * from SchoolTableFragment. Once the activity exists, it looks up the header views in the
 * activity's layout. It also registers a touch callback with SchoolTableActivity, so touches the
 * activity dispatches are screened here. A short vertical move, or a tap on the title button,
 * slides mLayout up or down by the search bar's height with an ObjectAnimator and flips
 * mIsTitleHide. mIsAnim blocks new swipes until onAnimationEnd, which also applies the deferred
 * top margin after a swipe-up.
 */
package com.wk.teacher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.wk.teacher.R;
import com.wk.teacher.activity.SchoolTableActivity;

public class HidSchoolTableFragment extends SchoolTableFragment implements Animator.AnimatorListener,
        View.OnClickListener {

    /**
     * True while the search bar is slid out of view; it decides which direction a swipe or tap may
     * move it next.
     */
    private boolean mIsTitleHide = false;

    /**
     * Set when a slide starts and cleared in onAnimationEnd; while true, dispathTouchEvent ignores
     * every event, so a second swipe cannot start over a running slide.
     */
    private boolean mIsAnim = false;

    // 保存手指最后移向的位置
    private float lastX = 0, lastY = 0;

    private View mTitleLayout;
    private View mLayout;
    private View mSearchlayout;

    /**
     * isDown and isUp hold the result of the last ACTION_MOVE; onAnimationEnd reads isUp to tell
     * whether the finished slide was a swipe-up.
     */
    private boolean isDown = false;

    private boolean isUp = false;

    private Button kebiao_title_text;

    private SchoolTableActivity.MyOnTouchListener myOnTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These views belong to the activity's layout rather than this fragment's view, so they
        // are looked up through getActivity() here instead of in onCreateView.
        mLayout = getActivity().findViewById(R.id.hid_text_layout);
        mTitleLayout = getActivity().findViewById(R.id.schedule_head);
        mSearchlayout = getActivity().findViewById(R.id.hid_text);

        kebiao_title_text = (Button) getActivity().findViewById(R.id.top_title_text);
        kebiao_title_text.setOnClickListener(this);

        initListener();
    }

    private void initListener() {

        // Bridges the activity's touch dispatch to dispathTouchEvent; the cast below assumes the
        // host is a SchoolTableActivity.
        myOnTouchListener = new SchoolTableActivity.MyOnTouchListener() {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return dispathTouchEvent(ev);
            }
        };
        ((SchoolTableActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);
    }

    /**
     * Classifies a move as a vertical swipe by comparing it with the previous event, not the first
     * touch, and starts at most one slide per event. Always returns false.
     */
    private boolean dispathTouchEvent(MotionEvent event) {

        if (!mIsAnim) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    lastY = y;
                    lastX = x;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // lastX and lastY are overwritten on every move, so the deltas are per event:
                    // a move from (100, 300) to (103, 288) gives dX 3 and dY 12, an upward swipe.
                    float dY = Math.abs(y - lastY);
                    float dX = Math.abs(x - lastX);
                    boolean movingDown = y > lastY ? true : false;

                    lastY = y;
                    lastX = x;

                    // Both flags need dX under 8 and dY over 8 pixels, and the hidden state allows
                    // only one direction, so swiping up while already hidden does nothing.
                    isUp = dX < 8 && dY > 8 && !mIsTitleHide && !movingDown;/// 判断向上
                    isDown = dX < 8 && dY > 8 && mIsTitleHide && movingDown;// 判断向下

                    if (isUp) {
                        // Slides mLayout from its rest position up by the search bar's height over
                        // 200 ms, and the bar stops taking clicks; the margin for the hidden state
                        // is set later, in onAnimationEnd.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout, "translationY",
                                new float[] { 0, -mSearchlayout.getHeight() });
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.setDuration(200);
                        animator.start();
                        animator.addListener(this);
                        mSearchlayout.setClickable(false);

                    } else if (isDown) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout, "translationY",
                                new float[] { -mSearchlayout.getHeight(), 0 });
                        animator.setDuration(200);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                        animator.addListener(this);
                        mSearchlayout.setClickable(true);
                        // On showing, the top margin grows back to the full header height at once,
                        // before the slide finishes; with a title of 100 and mLayout of 150 pixels
                        // this is 250.
                        setMarginTop(mTitleLayout.getHeight() + mLayout.getHeight());
                    } else {
                        // Neither swipe matched, so state stays untouched and the next move is
                        // checked again.
                        break;
                    }
                    mIsTitleHide = !mIsTitleHide;
                    mIsAnim = true;
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public void onAnimationCancel(Animator arg0) {
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        // Only a swipe-up defers its margin to here; the margin shrinks by the search bar's
        // height, e.g. 100 + 150 - 60 = 190.
        if (isUp) {
            setMarginTop(mTitleLayout.getHeight() + mLayout.getHeight() - mSearchlayout.getHeight());
        }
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
        // Toggles the search bar the same way as a swipe, but sets the final top margin right away
        // for both directions.
        if (!mIsTitleHide) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout, "translationY",
                    new float[] { 0, -mSearchlayout.getHeight() });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(200);
            animator.start();
            animator.addListener(this);
            mSearchlayout.setClickable(false);

            setMarginTop(mTitleLayout.getHeight() + mLayout.getHeight() - mSearchlayout.getHeight());

        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout, "translationY",
                    new float[] { -mSearchlayout.getHeight(), 0 });
            animator.setDuration(200);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            animator.addListener(this);
            mSearchlayout.setClickable(true);

            setMarginTop(mTitleLayout.getHeight() + mLayout.getHeight());
        }
        mIsTitleHide = !mIsTitleHide;
        mIsAnim = true;
    }
}
