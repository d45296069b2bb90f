// Stand-in for Boxing's com.bilibili.boxing_impl.ui.BoxingViewFragment: a grid (built in code) of
// the device's images from MediaStore, drawn through the registered IBoxingMediaLoader, with an
// optional camera tile first. A tap returns the image, or crops it first through the registered
// IBoxingCrop when the config has a crop option.
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.BoxingFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain support Fragment in this stub, whereas Boxing's own fragment builds on its abstract
 * picker base and adds albums, preview and multi-select.
 */
public class BoxingViewFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final int REQUEST_CAMERA = 0x2001;
    private static final int REQUEST_CROP = 0x2002;
    private static final String STATE_CAMERA_FILE = "camera_file";
    private static final int COLUMNS = 3;

    private BoxingConfig mConfig;
    private final List<BaseMedia> mMedias = new ArrayList<>();
    /** Where the camera app writes the photo being taken. */
    private File mCameraFile;
    private int mCellSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = getArguments().getParcelable(Boxing.EXTRA_CONFIG);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAMERA_FILE) != null) {
            mCameraFile = new File(savedInstanceState.getString(STATE_CAMERA_FILE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        // Reads every image at once on the main thread and asks for no storage permission, whereas
        // Boxing loads media on a worker thread, page by page, after its permission check.
        loadMedias();
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new MediaAdapter());
        grid.setOnItemClickListener(this);
        return grid;
    }

    /**
     * The device's images, newest first; none when the store is empty or cannot be read.
     */
    private void loadMedias() {
        mMedias.clear();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    mMedias.add(new BaseMedia(path));
                }
            }
        } finally {
            cursor.close();
        }
    }

    private int cameraTiles() {
        return mConfig.isNeedCamera() ? 1 : 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < cameraTiles()) {
            startCamera();
        } else {
            onPicked(mMedias.get(position - cameraTiles()).getPath());
        }
    }

    private void startCamera() {
        String dir = BoxingFileHelper.getCacheDir(getActivity());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (dir == null || intent.resolveActivity(getActivity().getPackageManager()) == null) {
            return;
        }
        mCameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void onPicked(String path) {
        if (mConfig.getCropOption() != null) {
            BoxingCrop.getInstance().onStartCrop(getActivity(), this, mConfig.getCropOption(), path, REQUEST_CROP);
        } else {
            finishWith(path);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK && mCameraFile != null && mCameraFile.length() > 0) {
                onPicked(mCameraFile.getAbsolutePath());
            }
        } else if (requestCode == REQUEST_CROP) {
            Uri cropped = BoxingCrop.getInstance().onCropFinish(resultCode, data);
            if (cropped != null) {
                finishWith(cropped.getPath());
            }
        }
    }

    private void finishWith(String path) {
        ArrayList<BaseMedia> result = new ArrayList<>();
        result.add(new BaseMedia(path));
        Intent data = new Intent();
        // The result holds a path-only BaseMedia, whereas Boxing's picker returns ImageMedia
        // entries with more fields.
        data.putParcelableArrayListExtra(Boxing.EXTRA_RESULT, result);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, mCameraFile.getAbsolutePath());
        }
    }

    /**
     * Square tiles; the camera tile has its own view type so image loads never land on it.
     */
    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cameraTiles() + mMedias.size();
        }

        @Override
        public Object getItem(int position) {
            return position < cameraTiles() ? null : mMedias.get(position - cameraTiles());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < cameraTiles() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(getActivity());
                image.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
            }
            if (position < cameraTiles()) {
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setBackgroundColor(Color.DKGRAY);
                image.setImageResource(mConfig.getCameraRes());
            } else {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (mConfig.getMediaPlaceHolderRes() != 0) {
                    image.setImageResource(mConfig.getMediaPlaceHolderRes());
                }
                BoxingMediaLoader.getInstance().displayThumbnail(image, mMedias.get(position - cameraTiles()).getPath(), mCellSize, mCellSize);
            }
            return image;
        }
    }
}
