package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

/** Stand-in for the Matisse picker library, which no registry serves: told the current selection. */
public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
