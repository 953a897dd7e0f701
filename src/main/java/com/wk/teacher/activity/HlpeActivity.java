/*
 * Shows the help centre as a list of collapsible sections. Each header's click toggles one panel
 * between VISIBLE and GONE: relat_sms opens linrar_text, relat_time opens linear_time, relativ_cz
 * opens linrar_cz, relati_fs opens linrar_fs, rel_qx opens linrar_qx, and linear_about opens
 * linear_context. The open or closed state lives only in the panels' visibility, so no field
 * tracks it and it is not saved across recreation. The title's left button closes the page.
 */
package com.wk.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;

/**
 * 帮助中心
 *
 */
public class HlpeActivity extends BaseActivity implements   View.OnClickListener {

	/**
	 * The linear_ and linrar_ LinearLayouts are the collapsible panels; linear_about, though named
	 * like them, is a RelativeLayout header.
	 */
	private LinearLayout linear_time,linear_context;
    private RelativeLayout relat_time;
    private RelativeLayout relat_sms;
    private LinearLayout linrar_text;
    private LinearLayout linrar_cz;
    private LinearLayout linrar_fs;
    private LinearLayout linrar_qx;
    private RelativeLayout linear_about;
    private TextView title_text_tv;
    private TextView title_left_btn;
    
    /**
     * The headers that toggle linrar_qx, linrar_cz and linrar_fs.
     */
    private RelativeLayout rel_qx,relativ_cz,relati_fs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hlpe);
        initContent();
    }
    private void initContent() {
        // The cz, fs and qx panels are not hidden here, so their starting visibility comes from
        // the layout. If the layout shows one of them, its first tap hides it.
        linrar_cz= (LinearLayout) findViewById(R.id.linrar_cz);
        linrar_fs= (LinearLayout) findViewById(R.id.linrar_fs);
        linrar_qx= (LinearLayout) findViewById(R.id.linrar_qx);
        title_left_btn= (TextView) findViewById(R.id.title_left_btn);
        title_text_tv= (TextView) findViewById(R.id.title_text_tv);
        // Title and back-button labels come from string resources, with the back arrow drawn to
        // the left of the label.
        title_text_tv.setText(R.string.about_nomal_question);
        title_left_btn.setText(R.string.about_title);
        title_left_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_button_back_default, 0, 0, 0);
        relativ_cz= (RelativeLayout) findViewById(R.id.relativ_cz);
        relati_fs= (RelativeLayout) findViewById(R.id.relati_fs);
        rel_qx= (RelativeLayout) findViewById(R.id.rel_qx);
        relativ_cz.setOnClickListener(this);
        relati_fs.setOnClickListener(this);
        rel_qx.setOnClickListener(this);

        linrar_text= (LinearLayout ) findViewById(R.id.linrar_text);
        relat_sms= (RelativeLayout) findViewById(R.id.relat_sms);

        linear_time= (LinearLayout) findViewById(R.id.linear_time);
        relat_time = (RelativeLayout) findViewById(R.id.relat_time);
        linear_about = (RelativeLayout) findViewById(R.id.linear_about);
        linear_context= (LinearLayout)findViewById(R.id.linear_context);
        // Each header gets this activity as its listener; onClick picks the panel by the view's
        // id.
        relat_time.setOnClickListener(this);
       
        relat_sms.setOnClickListener(this);
        linear_about.setOnClickListener(this);

        // Only these three panels start collapsed, so the first tap on their headers shows them.
        linear_time.setVisibility(View.GONE);
        linrar_text.setVisibility(View.GONE);
        linear_context.setVisibility(View.GONE);
        // The back button's listener is attached last, after the panels are collapsed.
        title_left_btn.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.relat_sms:
            	// The test is "not VISIBLE", so a panel that is INVISIBLE counts as closed: a tap
            	// shows it, and the next tap sets it to GONE.
            	if (linrar_text.getVisibility() != View.VISIBLE) {
					linrar_text.setVisibility(View.VISIBLE);//显示
				}else {
                	linrar_text.setVisibility(View.GONE);//不显示
                }
                break;

            case R.id.relat_time://时间
            	if (linear_time.getVisibility() != View.VISIBLE) {
                linear_time.setVisibility(View.VISIBLE);}//显示
				else {
                linear_time.setVisibility(View.GONE);//不显示
                }
                break;
            
            case R.id.relativ_cz://充值
            	if (linrar_cz.getVisibility() != View.VISIBLE) {
					linrar_cz.setVisibility(View.VISIBLE);//显示
				}else {
                	linrar_cz.setVisibility(View.GONE);//不显示
                }
            	break;
            	
            case R.id.relati_fs:
            	if (linrar_fs.getVisibility() != View.VISIBLE) {
					linrar_fs.setVisibility(View.VISIBLE);//显示
				}else {
                	linrar_fs.setVisibility(View.GONE);//不显示
                }
            	break;
            	
            case R.id.rel_qx://权限
            	if (linrar_qx.getVisibility() != View.VISIBLE) {
					linrar_qx.setVisibility(View.VISIBLE);//显示
				}else {
                	linrar_qx.setVisibility(View.GONE);//不显示
                }
            	break;
            case R.id.linear_about:
            	if (linear_context.getVisibility() != View.VISIBLE) {
                    linear_context.setVisibility(View.VISIBLE);//显示
                }
                else {
                    linear_context.setVisibility(View.GONE);//不显示
                }
                break;
            default:
                break;
        }
    }
    @Override
	public void onResume() {
		super.onResume();
		// Called as a pair with onPause so the analytics agent records time on this page.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
