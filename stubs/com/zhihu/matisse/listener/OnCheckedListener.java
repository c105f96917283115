package com.zhihu.matisse.listener;

/** Stand-in for the Matisse picker library, which no registry serves: told the "original" switch. */
public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
