/*
 * Tracks whether the device has a usable network and reports changes both through a
 * LiveData<Boolean> and to registered listeners. The single instance, built on the first
 * getInstance call, creates a connectivity callback. startNetworkMonitoring registers that
 * callback and posts the current state, and stopNetworkMonitoring unregisters it. onAvailable and
 * onLost push true or false; isNetworkConnected polls ConnectivityManager directly. A stop must
 * follow a start, because unregistering an unregistered callback throws IllegalArgumentException.
 */
package org.welvelix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态监听工具类
 */
public class NetworkUtils {
    /*内部存储的实例*/
    private static NetworkUtils instance;

    /**
     * Copy-on-write lets the callback thread iterate while listeners are added or removed
     * elsewhere, without ConcurrentModificationException.
     */
    private List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();

    //内部持有的 context
    private final Context context;
    private final MutableLiveData<Boolean> networkLiveData;
    private ConnectivityManager.NetworkCallback networkCallback;

    private NetworkUtils(Context context) {
        // Keeping the application context means the long-lived instance holds no caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.networkLiveData = new MutableLiveData<>();
        initNetworkCallback();
    }

    /*添加网络变化监听器*/
    public void addNetworkStateListener(NetworkStateListener listener) {
        listeners.add(listener);
        // A new listener gets the current state at once instead of waiting for the next change.
        listener.onNetworkStateChanged(isNetworkConnected());

    }

    /*移除网络变更监听器*/
    public void removeNetworkStateListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    /*获取网络转态的实例*/
    public synchronized static NetworkUtils getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtils(context);
        }
        return instance;

    }

    /*获取网络状态变更的 LiveData*/
    public LiveData<Boolean> getNetworkLiveData() {
        return networkLiveData;
    }

    /*开始网络状态监听*/
    public void startNetworkMonitoring() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the callback follows the system default network; older versions watch
            // every network with internet capability.
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else {
            NetworkRequest.Builder builder = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            NetworkRequest request = builder.build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
        // 初始化网络状态并发布到 LiveData
        networkLiveData.postValue(isNetworkConnected());
    }

    /*停止网络状态监听*/
    public void stopNetworkMonitoring() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    //检查当前的网络连接
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi, cellular and Ethernet transports count, so an active network of any other
        // transport reports false; before M the NetworkInfo check is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) return false;
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && (
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            );
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /*初始化网络状态回调*/
    private void initNetworkCallback() {
        // Below Lollipop the field stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    networkLiveData.postValue(true);

                    // Listeners run on ConnectivityManager's callback thread, whereas LiveData
                    // observers receive the posted value on the main thread.
                    for (NetworkStateListener networkStateListener : listeners) {
                        networkStateListener.onNetworkStateChanged(true);
                    }
                }

                @Override
                public void onLost(Network network) {
                    // Reports false for the lost network alone, without checking whether another
                    // network is still up.
                    networkLiveData.postValue(false);

                    for (NetworkStateListener listener : listeners) {
                        listener.onNetworkStateChanged(false);
                    }
                }
            };
        }
    }

    //网络状态变更监听器接口
    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean isNetworkAvailable);
    }
}
