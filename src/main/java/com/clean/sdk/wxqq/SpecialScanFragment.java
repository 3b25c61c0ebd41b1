/*
 * In onViewCreated the fragment starts the host activity's ScanHelper with itself as the callback,
 * so progress and results arrive on the main thread. Progress goes to the host's onScanProgress,
 * and onFinish rebuilds listView with one row per found category. handleBack cancels with the
 * given data and finishes the host. The casts require a host that is a SpecialCleanActivity and a
 * SpecialCleanContract.
 */
package com.clean.sdk.wxqq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import app.clean.ScanController;
import app.clean.SpecialCleanContract;
import app.clean.special.SpecialCleanActivity;
import app.scan.ScanHelper;

/**
 * 专清扫描页: 运行所在 activity 的扫描，进度交给 activity，扫描完按分类列出文件数与大小
 */
public class SpecialScanFragment extends Fragment implements ScanController, ScanHelper.Callback {
    public LinearLayout listView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new LinearLayout(inflater.getContext());
        listView.setOrientation(LinearLayout.VERTICAL);
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ScanHelper helper = ((SpecialCleanActivity) requireActivity()).scanHelper;
        // A null helper leaves the list empty.
        if (helper != null) {
            helper.start(this);
        }
    }

    @Override
    public void onProgress(long size) {
        ((SpecialCleanContract) requireActivity()).onScanProgress(size);
    }

    @Override
    public void onFinish(SparseArray<List<File>> found) {
        SpecialCleanContract contract = (SpecialCleanContract) requireActivity();
        listView.removeAllViews();
        // SparseArray iterates keys in ascending order, so rows come out as other, image, video,
        // then audio, only for categories with files. The four sample files in the run example
        // give four rows, each showing count 1.
        for (int i = 0; i < found.size(); i++) {
            List<File> files = found.valueAt(i);
            long size = 0;
            for (File file : files) {
                // Sizes are read from disk again here, so they can differ from the progress total
                // if files changed in between.
                size += file.length();
            }
            TextView row = new TextView(requireContext());
            // An icon id of 0 shows no drawable.
            row.setCompoundDrawablesWithIntrinsicBounds(contract.getFileIcon(found.keyAt(i)), 0, 0, 0);
            row.setText(files.size() + "  " + Formatter.formatFileSize(requireContext(), size));
            row.setTag(found.keyAt(i));
            listView.addView(row);
        }
    }

    @Override
    public void handleBack(@Nullable Intent data) {
        Activity activity = requireActivity();
        // The result is RESULT_CANCELED even when data is non-null.
        activity.setResult(Activity.RESULT_CANCELED, data);
        activity.finish();
    }
}
