/*
 * Lists the given Anime entries with their name, category name, step count and first-step preview
 * image, and opens AnimeActivity for the tapped one. Each bind stores the Anime in the row's tag.
 * The adapter itself is the single click listener and reads that tag back to build the Intent.
 */
package com.fendetec.drawtattoo;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<Anime> animes;

    public FavoriteAdapter(List<Anime> animes) {
        this.animes = animes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anime_item_view, parent, false);
        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnimeViewHolder animeViewHolder = (AnimeViewHolder) holder;
        // Every row shares this one listener; which anime was tapped is recovered from the tag set
        // below.
        animeViewHolder.itemView.setOnClickListener(this);

        Anime anime = animes.get(position);

        animeViewHolder.nameView.setText(anime.getAnimeName());
        animeViewHolder.categoryView.setText(anime.getCategory().getCategoryName());
        animeViewHolder.countView.setText("Steps: " + anime.getAnimeStep());

        animeViewHolder.itemView.setTag(anime);

        // Same path scheme as the anime grid: fileUrl "base/", id "7" and extension "jpg" give
        // "base/7_0.jpg".
        String animePath = String.format("%s%s_0."+anime.getCategory().getFileExtension(), anime.getCategory().getFileUrl(), anime.getUniqueId());
        ImageLoader.getInstance().displayImage(animePath, animeViewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return animes.size();
    }

    @Override
    public void onClick(View view) {
        // The tag is reset on every bind, so it matches the row's current anime even after
        // recycling.
        Anime anime = (Anime) view.getTag();
        Intent intent = new Intent(view.getContext(), AnimeActivity.class);
        // The Anime travels as an Intent extra under AnimeActivity.KEY_ANIME.
        intent.putExtra(AnimeActivity.KEY_ANIME, anime);
        view.getContext().startActivity(intent);
    }

    private static class AnimeViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView categoryView;
        TextView countView;
        ImageView imageView;

        public AnimeViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            categoryView = itemView.findViewById(R.id.category);
            countView = itemView.findViewById(R.id.count);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
