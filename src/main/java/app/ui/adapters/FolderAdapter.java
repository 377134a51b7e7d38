/*
 * Shows MPFileObject entries as folder rows with an icon and a name, and reports clicks to an
 * ItemClickListener. The adapter keeps its own copy of the list, which setFolders replaces as a
 * whole before redrawing every row. Binding checks each entry's path on disk to choose the icon.
 * Each holder sends clicks on three areas to the listener with the row's adapter position.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPFileObject;

import app.player.listener.ItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private List<MPFileObject> folders;
    private final ItemClickListener listener;

    public FolderAdapter(List<MPFileObject> fileObjects, ItemClickListener listener)
    {
        // Copies the list, so later edits to the caller's list have no effect until setFolders is
        // called.
        folders = new ArrayList<>(fileObjects);
        this.listener = listener;
    }

    public MPFileObject getFolder(int position)
    {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return folders.get(position);
    }

    public void setFolders(List<MPFileObject> fileObjects)
    {
        folders = new ArrayList<>(fileObjects);
        // Rebinds every visible row, because no finer change is reported.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        MPFileObject fileObject = getFolder(position);

        // The icon is set only for paths that exist on disk: a folder icon for directories, a
        // music icon for anything else. Other paths show none, whatever the recycled row showed.
        File f = new File(fileObject.getFilePath());
        if(f.exists())
        {
            if(f.isDirectory())
                ((FolderHolder)holder).folderImage.setImageResource(R.drawable.mp_ic_folder);
            else
                ((FolderHolder)holder).folderImage.setImageResource(R.drawable.mp_ic_music);
        }
        else
            ((FolderHolder)holder).folderImage.setImageDrawable(null);

        ((FolderHolder)holder).folderName.setText(fileObject.getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp_list_folders, parent, false);
        return new FolderHolder(view);
    }

    @Override
    public int getItemViewType(int position)
    {
        // One layout serves every row.
        return 0;
    }

    public class FolderHolder extends RecyclerView.ViewHolder
    {

        private final ImageView folderImage;
        private final TextView folderName;

        /**
         * The three areas share one listener, which tells them apart by the view it receives.
         */
        public FolderHolder(@NonNull View itemView)
        {
            super(itemView);
            View folderImageLayout = itemView.findViewById(R.id.mlFolderImageLayout);
            View folderLayout = itemView.findViewById(R.id.mlFolderLayout);
            View optionLayout = itemView.findViewById(R.id.mlOptionLayout);

            folderImage = itemView.findViewById(R.id.mlFolderImage);
            folderName = itemView.findViewById(R.id.mlFolder);

            View.OnClickListener onClickListener = v -> onClick(v);

            folderImageLayout.setOnClickListener(onClickListener);
            folderLayout.setOnClickListener(onClickListener);
            optionLayout.setOnClickListener(onClickListener);
        }

        /**
         * Passes the clicked view and getAdapterPosition() to the listener.
         */
        private void onClick(@NonNull View view)
        {
            // The position is RecyclerView.NO_POSITION (-1) when the row's place is not known, and
            // it reaches the listener as is.
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}
