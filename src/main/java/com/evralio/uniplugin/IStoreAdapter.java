/*
 * Declares a callback that receives one Shop when an item is clicked.
 */
package com.evralio.uniplugin;

import com.evralio.uniplugin.bean.Shop;

public interface IStoreAdapter {
    interface OnItemClickListener {
        void onClick(Shop shop);
    }
}
