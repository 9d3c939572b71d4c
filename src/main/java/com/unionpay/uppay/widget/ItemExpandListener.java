/*
 * Handles the expand button by emptying the container, which removes both the shortened list and
 * the button itself, and then adding a list built from every item, so expanding works once.
 */
package com.unionpay.uppay.widget;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

final class ItemExpandListener implements View.OnClickListener {
    final ItemListLayout owner;
    final RelativeLayout container;
    final Activity activity;

    ItemExpandListener(ItemListLayout owner, RelativeLayout container, Activity activity) {
        this.owner = owner;
        this.container = container;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.container.removeAllViews();
        this.owner.itemList = this.owner.createItemList(this.owner.items.length, this.activity);
        this.container.addView(this.owner.itemList);
    }
}
