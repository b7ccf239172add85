/*
 * Click listener that keeps a reference to a RedPacketShare; its onClick takes no action, so
 * clicks through it have no effect.
 */
package com.evralio.uniplugin.view;

import android.view.View;

class RedPacketShareListener2 implements View.OnClickListener{
    final RedPacketShare outer;

    RedPacketShareListener2(RedPacketShare outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
    }
}
