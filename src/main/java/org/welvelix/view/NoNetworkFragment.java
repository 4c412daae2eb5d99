/*
 * Shows a full-screen dialog while offline and closes it once a connection is seen, then tells an
 * optional listener. Two routes close it: an observer on the NetworkUtils LiveData, tied to the
 * view lifecycle, and a direct connectivity check run by the refresh button and on each resume.
 * The settings button leaves for the system settings, and the resume check picks up any change on
 * return. The caller sets the listener before or after showing.
 */
package org.welvelix.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import org.welvelix.R;
import org.welvelix.util.NetworkUtils;
import org.welvelix.util.ToastUtil;

public class NoNetworkFragment extends DialogFragment {
    private OnNetworkConnectedListener listener;



    public interface OnNetworkConnectedListener {
        void onNetworkConnected();
    }



    public void setOnNetworkConnectedListener(OnNetworkConnectedListener listener) {
        this.listener = listener;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏样式
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the window background so only the layout's own background shows; onStart then
        // makes the window fill the screen both ways.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // 设置背景透明
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.net_error_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    private void initViews(View view) {
        TextView btnRefresh = view.findViewById(R.id.btn_refresh);
        TextView btnOpenNet = view.findViewById(R.id.btn_open_net);

        // Refresh re-checks at once; the other button only opens settings.
        btnRefresh.setOnClickListener(v -> checkNetworkAndProceed());
        btnOpenNet.setOnClickListener(v -> openNetworkSettings());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // LiveData hands an observer its latest value when it becomes active, so a connected state
        // closes the dialog soon after it starts.
        super.onViewCreated(view, savedInstanceState);
        // 观察网络变化

        NetworkUtils.getInstance(requireContext()).getNetworkLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isConnected) {
                // Null counts as offline. The isShowing check lets only the first connected value
                // dismiss and notify; later ones do nothing.
                if (isConnected != null && isConnected) {
                    if (getDialog() != null && getDialog().isShowing()) {
                        dismiss();
                        if (listener != null) {
                            listener.onNetworkConnected();
                        }
                    }
                }
            }
        });
    }

    private void checkNetworkAndProceed() {
        // Here the listener runs before dismiss, the reverse of the observer's order.
        if (NetworkUtils.getInstance(requireContext()).isNetworkConnected()) {
            if (listener != null) {
                listener.onNetworkConnected();
            }
            dismiss();
        } else {
            ToastUtil.T(getActivity(), "网络断开,暂时无法刷新");
        }
    }
    private void openNetworkSettings() {
        Intent intent = new Intent();
        // Android 10 and later open Wi-Fi settings; earlier versions open the main settings
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
        } else {
            intent.setAction(Settings.ACTION_SETTINGS);
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks on every resume while the dialog shows, such as on return from settings. While
        // offline this shows the toast each time, including on first display. If the observer
        // already closed the dialog on start, the listener has been told and is not told again.
        if (getDialog() != null && getDialog().isShowing()) {
            checkNetworkAndProceed();
        }
    }
}
