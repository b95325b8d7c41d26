/*
 * Shows categories in a RecyclerView: each row gets a title, a count line and an image that Glide
 * fetches from a Firebase Storage object named after the category. setCategoryList swaps in the
 * whole list and rebinds every row. A tap on a row hands that row's category id to the ItemClick
 * callback.
 */
package com.ixrifen.vikku.keerthanamanjari.saptaha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ixrifen.vikku.keerthanamanjari.ItemClick;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.Category;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {
    private List<Category> list;
    private final ItemClick clickListener;
    private final Context context;
    /**
     * Root reference of the default Firebase Storage bucket; each row's image is a direct child of
     * it.
     */
    StorageReference storageReference;

    //Get the files from Firebase

    public CategoryListAdapter(ItemClick itemClick, Context context) {
        this.clickListener = itemClick;
        this.context = context;
        storageReference = FirebaseStorage.getInstance().getReference();
    }

    @Override
    @NonNull
    public CategoryListAdapter.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        if (list != null) {
            Category current = list.get(position);

            // The id is kept on the holder because the click handler reads it later, not at bind
            // time; rebinding a recycled holder overwrites it.
            holder.setCategory(current.category);
            holder.title.setText(current.displayText);
            // size is shown as a count, so 12 becomes "12 bhajans".
            holder.content.setText(current.size + " bhajans");
            // For a category "x" the image path is "x.png" at the bucket root. The logo shows
            // until the image loads, and the request is resized to 64 by 64 pixels.
            Glide.with(context)
                    .load(storageReference.child(current.category + ".png"))
                    .placeholder(R.drawable.keerthan_logo)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(new RequestOptions().override(64,64))
                    .into(holder.photo);
        }
    }

    public void setCategoryList(List<Category> categoryList) {
        // The adapter keeps the caller's list reference rather than a copy, and
        // notifyDataSetChanged rebinds all rows instead of diffing them.
        list = categoryList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // While no list has been set the count is 0, so no row is bound before setCategoryList is
        // called.
        if (list != null)
            return list.size();
        return 0;
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView content;
        ImageView photo;
        ItemClick click;
        public String cid;

        public CategoryViewHolder(View itemView, ItemClick clickItem) {
            super(itemView);
            title = itemView.findViewById(R.id.title_category);
            content = itemView.findViewById(R.id.text2_category);
            photo = itemView.findViewById(R.id.category_pic);
            click = clickItem;
            itemView.setOnClickListener(this);
        }

        public void setCategory(String categoryId) {
            cid = categoryId;
        }

        @Override
        public void onClick(View v) {
            // cid is null if this holder was never bound through setCategory.
            click.categoryClick(cid);
        }
    }
}
