/*
 * Clickable text span drawn in blue without underline. Type 1 opens WebActivity with
 * org.welvelix.base.Constants.Service and type 2 with Privacy, each with a matching title, passed
 * in a Bundle under "data" with keys webUrl and title.
 */
package org.welvelix.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import org.welvelix.activity.WebActivity;

public class MyClick extends ClickableSpan {
    int type;
    Activity context;

    public MyClick(Activity context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.BLUE);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View view) {

        // Any other type does nothing on click.
        if (type == 1) {
            toActivity(org.welvelix.base.Constants.Service);
        } else if (type == 2) {
            toActivity(org.welvelix.base.Constants.Privacy);
        }

    }

    private void toActivity(String url) {
        String title = "";
        if (type == 1) title = "用戶协议";
        else title = "隐私政策";
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        bundle.putString("title", title);

        // The held Activity starts the screen, so no new-task flag is needed.
        context.startActivity(new Intent(context, WebActivity.class)
                .putExtra("data", bundle));
    }


}
