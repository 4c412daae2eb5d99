/*
 * A compound view that asks the user to update. It shows the installed version name, read from
 * AppInfo when the view is built, and a new version name set by the caller. It also lists change
 * notes, one line per RecyclerView row. Two buttons send onUpdate or onDismissUpdate to
 * UpdateAppListener, and isMustUpdateApp can hide the dismiss button. The notes pass through
 * descInfoList: showVersionInfo appends to the list, and the adapter built on that same list
 * redraws when notified.
 */
package org.welvelix.dialog.updateapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.welvelix.R;
import org.welvelix.bean.AppInfo;
import org.welvelix.bean.UpdateDescInfo;
import org.welvelix.view.MyItem;

public class ShowUpdateAppInfoView extends FrameLayout implements View.OnClickListener {

    private View view;
    private TextView tv_update_versionCode,tv_current_version,tv_update_content, no_upData;
    private RecyclerView recycler_update;

    /**
     * This is the list handed to the adapter. Rows change by changing this list and then notifying
     * the adapter, not by giving it a new list.
     */
    private List<UpdateDescInfo> descInfoList = new ArrayList<>();

    private RecyclerListAdapter recyclerListAdapter;
    private UpdateAppListener updateAppListener;
    private Context context;

    public ShowUpdateAppInfoView(Context context) {
         this(context,null);
    }

    public ShowUpdateAppInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowUpdateAppInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated without attaching and then added, so the layout root is the only child and
        // every lookup below searches inside it.
        view = LayoutInflater.from(context).inflate(R.layout.show_update_apk_info_layout,this,false);
        addView(view);
        tv_update_versionCode = view.findViewById(R.id.tv_update_versionCode);
        tv_current_version = view.findViewById(R.id.tv_current_version);
        tv_update_content = view.findViewById(R.id.tv_update_content);
        recycler_update = view.findViewById(R.id.recycler_update);
        no_upData = view.findViewById(R.id.no_upData);
        no_upData.setOnClickListener(this);

        // No field is kept for this button because only its click is needed, and onClick tells it
        // apart by id.
        view.findViewById(R.id.upData).setOnClickListener(this);
        // The installed version is read only once, at construction, and gets a fixed prefix.
        // showVersionCode shows the new version text exactly as given.
        tv_current_version.setText("当前版本 v "+AppInfo.getPackageInfo().versionName);


        initUpdateDescRecyclerView();
    }

    private void initUpdateDescRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_update.setLayoutManager(linearLayoutManager);
        recycler_update.addItemDecoration(new MyItem(2));

        // The adapter must exist before showVersionInfo runs, because that method calls
        // notifyDataSetChanged on it.
        recyclerListAdapter = new RecyclerListAdapter(descInfoList);
        recycler_update.setAdapter(recyclerListAdapter);
    }

    // A forced update hides the "not now" button
    public void isMustUpdateApp(boolean mustUpdate) {
        no_upData.setVisibility(mustUpdate ? GONE : VISIBLE);
    }

    /**
     * Inner class so it can be built from the enclosing view. Each row inflates item_pop_text, and
     * convert puts one line of notes into its tvName text.
     */
    public class RecyclerListAdapter extends BaseQuickAdapter<UpdateDescInfo, BaseViewHolder> {


        public RecyclerListAdapter(List<UpdateDescInfo> list) {
            super(R.layout.item_pop_text, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, UpdateDescInfo data) {
            TextView textView = helper.itemView.findViewById(R.id.tvName);
            textView.setText(data.updateDesc);
        }
    }

    @Override
    public void onClick(View v) {
        // A null listener turns both taps into no-ops, so the dialog stays put until
        // setUpdateAppListener has been called.
        switch (v.getId()){
            case R.id.no_upData :
                if (updateAppListener != null){
                    updateAppListener.onDismissUpdate();
                }
                break;
            case R.id.upData :
                if (updateAppListener != null){
                    updateAppListener.onUpdate();
                }
                break;
            default:
                break;
        }
    }

    public void showVersionCode(String versionName){
        tv_update_versionCode.setText(versionName);
    }

    public void showVersionInfo(String versionDesc){
        // String.split drops trailing empty strings. "Fix A\nFix B\n" gives two rows, and "A\n\nB"
        // gives three with an empty middle row. Each call appends, so rows from earlier calls stay
        // above the new ones.
        String[] lines = versionDesc.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            UpdateDescInfo updateDescInfo = new UpdateDescInfo();
            updateDescInfo.updateDesc = line;
           descInfoList.add(updateDescInfo);
        }
        // A full refresh is used because rows are only appended in a batch, so no finer range
        // notification is needed.
        recyclerListAdapter.notifyDataSetChanged();

    }

    public void setUpdateAppListener(UpdateAppListener updateAppListener) {
        this.updateAppListener = updateAppListener;
    }
}
