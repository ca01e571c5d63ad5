/*
 * Browses the file system as a titled list, starting from the app's internal files directory plus
 * external storage when it is readable. Tapping a directory replaces the list with a back entry
 * followed by that directory's contents. Tapping the back entry moves to the parent, or to the
 * root list when leaving a root, and tapping a file goes to the OnFileSelectedListener. The view
 * keeps the roots in mRootDir and hands each listing to FileAdapter, whose isRootDir flag tells it
 * whether position 0 is a back entry.
 */
package cz.dorvezo.module.settings.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.dorvezo.gui.R;
import cz.dorvezo.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileExplorerView extends LinearLayout {

    /**
     * Sentinel for the way back to the root list; it is matched by reference with ==, so only this
     * instance counts.
     */
    private static final File ROOT_FILE = new File("");
    private static final String ZIP_EXTENSION = ".zip";
    /**
     * Static, so a colour set on one view applies to every instance; it is read only when a row's
     * ViewHolder is built.
     */
    private static int sTextColor;

    private List<File> mRootDir;
    private OnFileSelectedListener mListener;
    private TextView mTitleView;

    public FileExplorerView(Context context) {
        super(context);
        mRootDir = new ArrayList<>();

        init(context);
    }

    public FileExplorerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootDir = new ArrayList<>();

        init(context);
    }

    @TargetApi(11)
    public FileExplorerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRootDir = new ArrayList<>();

        init(context);
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        mListener = listener;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitle(int id) {
        mTitleView.setText(id);
    }

    public void setTextColor(int color) {
        sTextColor = color;
    }

    private void createLayout(Context context) {
        setOrientation(VERTICAL);
        // The inflated children are moved under this layout one at a time; index 0 is taken each
        // time because removing a view shifts the rest down.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.file_explorer_view, null);
        while (root.getChildCount() > 0) {
            View view = root.getChildAt(0);
            root.removeView(view);
            addView(view);
        }
    }

    private void init(Context context) {
        createLayout(context);

        mTitleView = (TextView) findViewById(R.id.title);

        ListView listView = (ListView) findViewById(R.id.list);
        final FileAdapter adapter = new FileAdapter(context);
        listView.setAdapter(adapter);

        mRootDir.add(context.getFilesDir());
        if (Util.isExternalStorageReadable()) {
            mRootDir.add(Environment.getExternalStorageDirectory());
        }

        // The first listing is the roots themselves, flagged as root so no row is drawn as a back
        // entry.
        adapter.changeData(mRootDir, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                File file = (File) adapter.getItem(pos);
                if (file == ROOT_FILE) {
                    adapter.changeData(mRootDir, true);
                } else if (file.isDirectory()) {
                    List<File> list = new ArrayList<>();
                    // Leaving a root directory returns to the root list, not to its real parent,
                    // so the sentinel is used as the back entry there.
                    if (isFileAtRootDir(file)) {
                        list.add(ROOT_FILE);
                    } else {
                        list.add(file.getParentFile());
                    }

                    // listFiles gives null for an unreadable directory, which then shows only the
                    // back entry; children keep the order listFiles returns.
                    File[] lsFile = file.listFiles();
                    if (lsFile != null && lsFile.length > 0) {
                        for (File f : lsFile) {
                            list.add(f);
                        }
                    }

                    adapter.changeData(list, false);
                } else {
                    if (mListener != null) {
                        mListener.onFileSelected(file);
                    }
                }
            }
        });
    }

    /**
     * Compares path strings exactly, so the same directory reached by a different path string is
     * not treated as a root.
     */
    private boolean isFileAtRootDir(File file) {
        for (File f : mRootDir) {
            if (f.getPath().equals(file.getPath())) {
                return true;
            }
        }

        return false;
    }

    public static interface OnFileSelectedListener {
        public void onFileSelected(File file);
    }

    private static class FileAdapter extends BaseAdapter {

        private List<File> mData;
        private Context mContext;
        private boolean isRootDir;

        public FileAdapter(Context context) {
            mData = new ArrayList<>();
            mContext = context;
        }

        /**
         * Stores the given list itself rather than a copy, so the root listing holds mRootDir.
         */
        public void changeData(List<File> files, boolean isRootDir) {
            mData = files;
            this.isRootDir = isRootDir;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int pos) {
            return mData.get(pos);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            if (isRootDir) {
                return 1;
            }
            return 2;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.file_explorer_item, null);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
            }

            // In a non-root listing position 0 is always the back entry, whether it holds the
            // sentinel or a parent directory, and is drawn as ... without an icon.
            if (!isRootDir && pos == 0) {
                holder.populateView(null);
            } else {
                holder.populateView((File) getItem(pos));
            }

            return view;
        }


        static class ViewHolder {

            final ImageView icon;
            final TextView name;

            public ViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                name = (TextView) view.findViewById(R.id.name);

                name.setTextColor(sTextColor);
            }

            public void populateView(File file) {
                if (file == null) {
                    name.setText("...");
                    // Hidden here and made visible again below, since a row view can be reused
                    // between back entries and files.
                    icon.setVisibility(GONE);
                    return;
                }

                String filename = file.getName();
                int iconId;
                // A directory whose listFiles is null or empty gets the empty-folder icon; the
                // .zip check ignores case, so ARCHIVE.ZIP gets the zip icon.
                if (file.isDirectory()) {
                    File[] ls = (file.listFiles());
                    if (ls == null || ls.length == 0) {
                        iconId = R.drawable.folder_empty;
                    } else {
                        iconId = R.drawable.folder_full;
                    }
                } else if (filename.toLowerCase().endsWith(ZIP_EXTENSION)) {
                    iconId = R.drawable.zip;
                } else {
                    iconId = R.drawable.file;
                }

                name.setText(file.getName());
                icon.setImageResource(iconId);
                icon.setVisibility(VISIBLE);
            }
        }
    }
}
