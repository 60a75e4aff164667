/*
 * Lets the user browse folders and pick a file, returning its absolute path to the caller as the
 * fileName extra with RESULT_OK. listFiles builds the listing in one of two shapes. In a folder
 * listing, the first two rows are the root and the parent of the listed folder, followed by its
 * children. In a storage list, there are only the paths from AppPaths.getStoragePaths. currentDir
 * is null while the storage list is shown; otherwise it is the parent of the listed folder. Item
 * clicks and the back key both navigate by updating fileList, the adapter and currentDir together.
 */
package com.ralberen.keyboard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralberen.keyboard.core.AppPaths;
import com.ralberen.keyboard.core.FileUtils;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowseMiYuAct extends BaseActivity {
    private ListView fileListView;
    /**
     * Replaced whole on each navigation; the adapter only sees a new list after setFiles, so both
     * must change together.
     */
    private List<File> fileList = new ArrayList<File>();
    private FileListAdapter fileAdapter;
    /**
     * The length checks compare against rootPath.length() - 1, which matches a root stored with a
     * trailing separator, as the click handler writes it.
     */
    private String rootPath;
    private String initialPath;
    private Context context;
    private Resources resources;
    /**
     * Since it is the listed folder's parent, it is also the File at index 1 of a folder listing.
     */
    private File currentDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browse);
        initActionbar();
        context = FileBrowseMiYuAct.this;
        resources = context.getResources();
        rootPath = AppPaths.getRootPath();
        Intent intent = getIntent();
        // Optional start folder; when it is missing or does not exist, the listing starts at
        // rootPath.
        initialPath = intent.getStringExtra("filepath");

        fileListView = (ListView) findViewById(R.id.list_file_browse);

        if (initialPath == null) {
            fileList = this.listFiles(new File(rootPath), false);
            currentDir = new File(rootPath).getParentFile();
        } else {
            File file = new File(initialPath);
            if (file.exists()) {
                fileList = this.listFiles(file, false);
                currentDir = file.getParentFile();
            } else {
                fileList = this.listFiles(new File(rootPath), false);
                currentDir = new File(rootPath).getParentFile();
            }
        }

        fileAdapter = new FileListAdapter(fileList);
        fileListView.setAdapter(fileAdapter);


        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                File file = fileList.get(position);
                if (file == null || !file.exists()) {
                    ToastUtils.showToast(context,
                            resources.getString(R.string.browse_file_error), 0);
                    return;
                }

                // Clicking an entry in the storage list makes that storage, plus a trailing
                // separator, the new rootPath, so later length checks measure against the chosen
                // volume.
                if (currentDir == null) {
                    rootPath = file.getAbsolutePath() + File.separator;
                }

                if (file.isDirectory()) {
                    // Row 0 of a folder listing switches to the storage list, and so does row 1
                    // when the parent lies above rootPath. Example: rootPath "/a/b/" has length 5,
                    // so the limit is 4. Parent "/a" (length 2) is below the limit, so row 1 goes
                    // to the storage list; parent "/a/b" (length 4) is not below it.
                    if (position == 0 && currentDir != null) {
                        fileList = listFiles(file, true);
                        currentDir = null;
                    } else if (position == 1 && currentDir != null && currentDir.getAbsolutePath().length() < (rootPath.length() - 1)) {
                        fileList = listFiles(file, true);
                        currentDir = null;
                    } else {
                        // Any other folder, including a storage entry when currentDir is null,
                        // opens as a folder listing, and currentDir becomes its parent, taken from
                        // index 1.
                        fileList = listFiles(file, false);
                        currentDir = fileList.get(1);
                    }
                    fileAdapter.setFiles(fileList);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    // Choosing a plain file ends the browse: its path goes back as the result and
                    // the page closes.
                    Intent intent = new Intent();
                    intent.putExtra("fileName", file.getAbsolutePath());
                    setResult(Activity.RESULT_OK, intent);
                    FileBrowseMiYuAct.this.finish();
                }


            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果点的是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the storage list is shown, back keeps its default behaviour.
            if (currentDir == null) {
                return super.onKeyDown(keyCode, event);
            }


            if (currentDir != null && currentDir.exists()) {
                // A parent shorter than the root switches to the storage list; if no storage paths
                // exist, back is handled by default instead. A parent equal to the root without
                // its separator lists the root and moves currentDir one level up. With rootPath
                // "/a/b/", a currentDir of "/a/b/c" (length 6) takes the last branch, which lists
                // it and takes its parent from index 1.
                if (currentDir.getAbsolutePath().length() < (rootPath.length() - 1)) {
                    String[] storages = AppPaths.getStoragePaths();
                    if (storages == null) {
                        return super.onKeyDown(keyCode, event);
                    }

                    currentDir = null;
                    fileList = this.listFiles(currentDir, true);
                    fileAdapter.setFiles(fileList);
                    fileAdapter.notifyDataSetChanged();
                } else if (currentDir.getAbsolutePath().length() == (rootPath.length() - 1)) {
                    fileList = this.listFiles(currentDir, false);
                    fileAdapter.setFiles(fileList);
                    fileAdapter.notifyDataSetChanged();
                    currentDir = new File(currentDir.getParent());
                } else {
                    fileList = this.listFiles(currentDir, false);
                    fileAdapter.setFiles(fileList);
                    fileAdapter.notifyDataSetChanged();
                    currentDir = fileList.get(1);
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
            // Back was used to move up, so the default handling is skipped.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Storage mode ignores file and returns one entry per storage path, or an empty list when none
     * are reported. Folder mode returns an empty list for a null or missing file. Otherwise
     * rootPath and the parent come first, so children start at index 2, which the click handler
     * and adapter rely on.
     */
    private List<File> listFiles(File file, boolean isStorageFile) {
        List<File> fileList = new ArrayList<File>();
        if (isStorageFile) {
            String[] storages = AppPaths.getStoragePaths();
            if (storages == null) {
                return fileList;
            }

            for (int i = 0; i < storages.length; i++) {
                fileList.add(new File(storages[i]));
            }
        } else {
            if (file == null || !file.exists()) {
                return fileList;
            }
            fileList.add(new File(rootPath));
            fileList.add(new File(file.getParent()));
            fileList.addAll(FileUtils.listChildren(file.getAbsolutePath()));
        }
        return fileList;
    }

    class ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView arrowView;
    }


    /**
     * Keeps a reference to whichever list it was given last; callers call notifyDataSetChanged
     * after setFiles.
     */
    class FileListAdapter extends BaseAdapter {
        private List<File> files;

        public FileListAdapter(List<File> files) {
            this.files = files;
        }

        public void setFiles(List<File> files) {
            this.files = files;
        }

        public List<File> getFiles() {
            return files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on each call but is replaced by the tagged one when a row
            // view is reused.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.file_browse_item, null);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.img_file_icon);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.text_file_name);
                holder.arrowView = (ImageView) convertView
                        .findViewById(R.id.img_file_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            File file = files.get(position);
            // In a folder listing, rows 0 and 1 show fixed return-to-root and return-to-parent
            // labels instead of file names. In the storage list, every row shows its folder's own
            // name.
            if ((position == 0 || position == 1) && currentDir != null) {
                if (position == 0) {
                    holder.nameView.setText(resources.getString(R.string.browse_file_return_root_path));
                    holder.iconView.setImageResource(R.drawable.folder);
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    holder.nameView.setText(resources.getString(R.string.browse_file_return_last_path));
                    holder.iconView.setImageResource(R.drawable.folder);
                    holder.arrowView.setVisibility(View.VISIBLE);
                }
            } else if (file != null && file.exists()) {
                holder.nameView.setText(file.getName());
                // Folders show the folder icon and an arrow, and files show the file icon with the
                // arrow gone, so a recycled folder row does not keep its arrow.
                if (file.isDirectory()) {
                    holder.iconView.setImageResource(R.drawable.folder);
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setImageResource(R.drawable.file);
                    holder.arrowView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }


}
