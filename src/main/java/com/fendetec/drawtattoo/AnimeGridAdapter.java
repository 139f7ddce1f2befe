/*
 * Feeds a grid with one cell per Anime in the supplied list, showing its name, step count and a
 * remote first-step image. getView reuses a recycled cell when one is offered and resets its image
 * to a placeholder. It then asks the shared ImageLoader to fetch the picture from a path built
 * from the anime's Category URL and extension.
 */
package com.fendetec.drawtattoo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AnimeGridAdapter extends BaseAdapter {

    private Context context;
    private List<Anime> animeList;

    public AnimeGridAdapter(Context _context, List<Anime> _animeList) {
        context = _context;
        animeList = _animeList;
    }

    @Override
    public int getCount() {
        return animeList.size();
    }

    @Override
    public Object getItem(int position) {
        return animeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an anime only while the list
        // order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Anime anime = animeList.get(position);

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_anime_view, parent, false);
        }

        ImageView imageView = convertView.findViewById(R.id.image);
        TextView nameView = convertView.findViewById(R.id.name);
        TextView countView = convertView.findViewById(R.id.count);

        // Reset before loading so a recycled cell does not keep showing the previous anime's
        // picture while the new one downloads.
        imageView.setImageResource(R.drawable.place_holder);
        nameView.setText(anime.getAnimeName());
        countView.setText("Steps: " + anime.getAnimeStep());

        // Builds fileUrl + uniqueId + "_0." + extension; for fileUrl "base/", id "42" and
        // extension "png" the path is "base/42_0.png".
        String animePath = String.format("%s%s_0."+anime.getCategory().getFileExtension(), anime.getCategory().getFileUrl(), anime.getUniqueId());
        ImageLoader.getInstance().displayImage(animePath, imageView);

        return convertView;
    }
}
