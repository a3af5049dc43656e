package com.tormerex.cloud.foundation;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.stub.server.State;

import org.robolectric.shadows.ShadowDialog;

/** What the foundation tests share: the company's records they make, taps on lists and dialogs. */
final class FoundationSupport {
    static final String COMPANY = "c0000000-0000-0000-0000-000000000001";

    /** A company file (ModelType 0) or folder (1) under parent ("" the top). */
    static JSONObject file(String name, String parent, int modelType, String extension) throws Exception {
        JSONObject row = new JSONObject();
        row.put("CompanyId", COMPANY);
        row.put("ParentId", parent);
        row.put("Name", name);
        row.put("ModelType", modelType);
        row.put("Extension", extension);
        row.put("SourcePath", "/files/" + name + extension);
        row.put("Size", 12);
        row.put("CreateTime", State.now());
        return PartSupport.state().insert("foundationFiles", row);
    }

    /** A training video (Type 0) or video folder (1) under parent ("" the top). */
    static JSONObject video(String name, String parent, int type) throws Exception {
        JSONObject row = new JSONObject();
        row.put("CompanyId", COMPANY);
        row.put("ParentId", parent);
        row.put("Type", type);
        row.put("Name", name);
        row.put("Url", "/videos/" + name + ".mp4");
        row.put("Size", "03:20");
        row.put("CreatorId", "a0000000-0000-0000-0000-000000000001");
        row.put("CreateTime", State.now());
        return PartSupport.state().insert("videos", row);
    }

    /** Binds the recycler's items and clicks the one showing text. */
    static void tap(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (PartSupport.texts(holder.itemView).contains(text)) {
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    /** Types into the latest dialog's field and presses its positive button. */
    static void confirm(int field, String text) throws InterruptedException {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PartSupport.idle(10);
    }

    /** Picks the item at position in the latest list dialog. */
    static void choose(int position) throws InterruptedException {
        android.widget.ListView items = dialog().getListView();
        items.performItemClick((View) null, position, position);
        PartSupport.idle(10);
    }
}
