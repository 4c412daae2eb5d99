/*
 * A compound view for the download stage of an update. It shows a progress bar, two text fields
 * and four buttons. The caller pushes state in through showCurrentProgress, showUpdateState,
 * showBfb and the visibility methods. Taps go out through UpdateAppListener: install, start
 * download, pause and resume. The download, pause and continue buttons hide themselves when
 * tapped. showPause and showContinue bring the last two back, but nothing here shows the download
 * button again.
 */
package org.welvelix.dialog.updateapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.welvelix.R;

public class ShowAppUpdatingView extends FrameLayout implements View.OnClickListener {
    private View view;
    private ProgressBar progressBar;
    private TextView btn_go_instant_apk, tv_loading, tv_bfb,downloadButton,pause_button,continue_button;

    private UpdateAppListener updateAppListener;

    public ShowAppUpdatingView(Context context) {
        this(context, null);
    }

    public ShowAppUpdatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowAppUpdatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated without attaching and then added, so it becomes this
        // FrameLayout's single child. All later findViewById calls search inside it.
        view = LayoutInflater.from(context).inflate(R.layout.show_updating_apk_layout,this,false);
        addView(view);
        progressBar = view.findViewById(R.id.progressBar);
        tv_loading = view.findViewById(R.id.tv_loading);
        tv_bfb = view.findViewById(R.id.tv_bfb);

        btn_go_instant_apk = view.findViewById(R.id.btn_go_instant_apk);
        btn_go_instant_apk.setOnClickListener(this);

        downloadButton = view.findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(this);

        pause_button = view.findViewById(R.id.pause_button);
        pause_button.setOnClickListener(this);

        continue_button = view.findViewById(R.id.continue_button);
        continue_button.setOnClickListener(this);

    }

    /**
     * The value goes straight to the bar, so its range is whatever maximum the layout gives the
     * bar.
     */
    public void showCurrentProgress(int progress){
        progressBar.setProgress(progress);
    }

    public void setProgressBarVisibility(int visibility){
        progressBar.setVisibility(visibility);
    }

    public void setInstantApkVisibility(int visibility){
        btn_go_instant_apk.setVisibility(visibility);
    }

    public void showUpdateState(String state){
        tv_loading.setText(state);
    }
    /**
     * Shows caller-formatted text in the tv_bfb field. Nothing here computes it from the bar's
     * progress.
     */
    public void showBfb(String state){
        tv_bfb.setText(state);
    }
    public void showContinue(){
        continue_button.setVisibility(View.VISIBLE);
    }
    public void showPause(){
        pause_button.setVisibility(View.VISIBLE);
    }

    /**
     * Taps are routed by view id. With no listener set, each button still hides itself but nobody
     * is told, so the UI can show a paused state while nothing has paused.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_go_instant_apk :
                if (updateAppListener != null){
                    updateAppListener.onInstall();
                }
                break;
            case R.id.downloadButton :
                if (updateAppListener != null){
                    updateAppListener.onUpdate();
                }
                downloadButton.setVisibility(GONE);
                break;
            case R.id.pause_button :
                if (updateAppListener != null){
                    updateAppListener.onPause();
                }
                // After a pause only the continue button can act. The caller has to call
                // showContinue, and after resuming showPause, or the user is left with no button
                // to tap.
                pause_button.setVisibility(View.GONE);
                break;
            case R.id.continue_button :
                if (updateAppListener != null){
                    updateAppListener.onReStartUpdate();
                }
                continue_button.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void setUpdateAppListener(UpdateAppListener updateAppListener) {
        this.updateAppListener = updateAppListener;
    }
}
