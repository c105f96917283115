/*
 * Keeps an undo/redo history of editing states, each holding two bitmaps, copied face data, a
 * copied region and an optional EffectType, with currentPos marking the entry now shown.
 * addElement drops everything after the cursor, trims the list and appends a new entry that
 * becomes current, while getNextElement and getPrevElement move the cursor and return the entry
 * they land on. Entries with a tool type are pruned more readily: adding an entry of another tool
 * type, or stepping back onto a tool-less entry, removes them and recycles their bitmaps. Entries
 * own their bitmaps, which releaseBitmaps and clear recycle.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.FaceDetector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;

public class FilterSettings {

    /**
     * Index of the shown entry; it is 0 both for an empty history and for a history with one
     * entry, which is why getCurrentPosition checks for emptiness and reports -1.
     */
    private int currentPos = 0;
    private ArrayList<HistoryEntry> history = new ArrayList<HistoryEntry>();

    /**
     * Returns false without adding when toolType is null and the newest entry (not necessarily the
     * current one) is null, has no bitmap, or is tool-less with a bitmap that
     * BitmapUtils.isSameBitmap reports as equal; otherwise it appends and returns true.
     */
    public boolean addElement(Bitmap bitmap, Bitmap resultBitmap, FaceDetector[] faces, int faceCount,
                              int selectedFace, int faceIndex, boolean mirrored, Rect region, EffectType toolType) {
        if (toolType == null && !history.isEmpty()) {
            HistoryEntry lastEntry = history.get(history.size() - 1);
            if (lastEntry == null) return false;
            Bitmap lastBitmap = lastEntry.bitmap;
            if (lastBitmap == null) return false;
            if (lastEntry.toolType == null) {
                if (BitmapUtils.isSameBitmap(bitmap, lastBitmap)) {
                    return false;
                }
            }
        }

        // Discards the redo branch after the cursor; Math.min keeps fromIndex within size, so
        // currentPos 0 on an empty list gives subList(0, 0). Clearing this subList view removes
        // the entries from history without calling releaseBitmaps on them.
        List<HistoryEntry> removeFuture = history.subList(Math.min(currentPos + 1, history.size()), history.size());
        removeFuture.clear();
        // A tool entry keeps only tool entries of the same type; tool-less entries are not removed
        // by this loop.
        if (toolType != null) {
            Iterator<HistoryEntry> iterator = this.history.iterator();
            while (iterator.hasNext()) {
                HistoryEntry entry = iterator.next();
                if (entry.toolType != null && entry.toolType != toolType) {
                    entry.releaseBitmaps();
                    iterator.remove();
                }
            }
        }

        // Trimming runs only above 10 entries. The loop removes count - 11 of the oldest tool
        // entries: with 14 tool entries, i runs 1 to 3 and three go. The break after each remove
        // means the for-each never continues over a list it has just changed.
        if (history.size() > 10) {
            int count = 0;

            for (HistoryEntry entry : history) {
                if (entry.toolType != null) count++;
            }

            for (int i = 1; i < (count - 10); i++) {
                for (HistoryEntry entry : history) {
                    if (entry.toolType != null) {
                        entry.releaseBitmaps();
                        history.remove(entry);
                        break;
                    }
                }
            }

            // If the list is still above 10, the entry at index 1 is recycled and dropped, so
            // index 0 always survives this step.
            if (history.size() > 10) {
                history.get(1).releaseBitmaps();
                history.remove(1);
            }
        }


        // Set before add, so it equals the index of the new entry, whatever shifts the removals
        // above caused.
        currentPos = history.size();
        history.add(new HistoryEntry(bitmap, resultBitmap, faces, faceCount, selectedFace, faceIndex, mirrored, region, toolType));
        timber.log.Timber.v("HistoryTest addElement, toolType: " + toolType + " currentPos: " + currentPos);
        return true;
    }

    /**
     * Returns the entry at the cursor, or null when the history is empty.
     */
    public HistoryEntry getCurrentElement() {
        if (history == null || history.size() == 0) return null;
        return history.get(currentPos);
    }

    public int getCurrentPosition() {
        if (history == null || history.size() == 0) return -1;
        return currentPos;
    }

    public int size() {
        return history.size();
    }

    /**
     * Advances the cursor and returns the entry there, or returns null and leaves the cursor alone
     * when it is on the last entry; an empty history also returns null because 0 >= -1.
     */
    public HistoryEntry getNextElement() {
        timber.log.Timber.d("before ++: currentPos of history is %s", currentPos);
        if (currentPos >= history.size() - 1) {
            timber.log.Timber.d("currentPos of history is >= %s", history.size() - 1);
            return null;
        } else {
            currentPos++;
            timber.log.Timber.v("HistoryTest getNextElement, toolType: " + history.get(currentPos).toolType + " currentPos: " + currentPos);
            return history.get(currentPos);
        }
    }

    /**
     * Steps the cursor back and returns that entry, or returns null when the cursor is already at
     * 0, which includes an empty history.
     */
    public HistoryEntry getPrevElement() {
        timber.log.Timber.d("before --: currentPos of history is %s", currentPos);
        if (currentPos == 0) {
            timber.log.Timber.d("currentPos of history is 0");
            return null;
        } else {
            currentPos--;
            timber.log.Timber.v("HistoryTest getPrevElement, toolType: " + history.get(currentPos).toolType + " currentPos: " + currentPos);

            // Back on an entry without a tool: drop every tool-specific entry
            if (history.get(currentPos).toolType == null) {
                HistoryEntry current = history.get(currentPos);
                Iterator<HistoryEntry> iterator = this.history.iterator();
                while (iterator.hasNext()) {
                    HistoryEntry entry = iterator.next();
                    if (entry.toolType != null) {
                        entry.releaseBitmaps();
                        iterator.remove();
                    }
                }
                // tool entries before it shift it down: it stays the current entry
                currentPos = history.indexOf(current);
            }
            // Keeps the cursor inside the list in case the removals above shortened it.
            currentPos = Math.min(currentPos, history.size() - 1);
            return history.get(currentPos);
        }
    }


    public boolean canChangeFace() {
        // Changing the face is only offered when more than one face was found.
        return App.getInstance().getFaceCount() > 1;
    }

    public boolean hasNextElement() {
        // True while at least one entry lies after the cursor; with 3 entries and currentPos 1
        // this gives 3 > 2.
        return history.size() > currentPos + 1;
    }

    public boolean hasPrevElement() {
        // True only when the cursor is past the first entry of a list holding two or more entries.
        return currentPos > 0 && history.size() > 1;
    }

    /**
     * Returns the entry after the cursor without moving it, or null when the cursor is on the last
     * entry.
     */
    public HistoryEntry peekNextElement() {
        if (currentPos + 1 > history.size() - 1) {
            return null;
        }
        return history.get(currentPos + 1);
    }

    public class HistoryEntry {
        public Bitmap bitmap;
        public Bitmap resultBitmap;
        public FaceDetector faces[];
        public int faceCount;
        public int selectedFace;
        public int faceIndex;
        public boolean mirrored;
        public Rect region;
        public EffectType toolType;

        /**
         * Faces are copied into new FaceDetector objects and the region into a new Rect, so later
         * changes by the caller do not reach the entry; the two bitmaps are stored as given. faces
         * stays null when faceCount is below 1, a null slot in the source still gets an empty
         * FaceDetector, and faceCount larger than the source array throws
         * ArrayIndexOutOfBoundsException.
         */
        HistoryEntry(Bitmap bitmap, Bitmap resultBitmap, FaceDetector[] faces, int faceCount, int selectedFace, int faceIndex, boolean mirrored, Rect region, EffectType toolType) {
            this.bitmap = bitmap;
            this.resultBitmap = resultBitmap;

            if (faceCount >= 1) this.faces = new FaceDetector[faceCount];

            for (int i = 0; i < faceCount; ++i) {
                this.faces[i] = new FaceDetector();
                if (faces[i] != null) {
                    this.faces[i].copyFrom(faces[i]);
                }
            }
            this.faceCount = faceCount;
            this.selectedFace = selectedFace;
            this.faceIndex = faceIndex;
            this.mirrored = mirrored;
            if (region == null) {
                this.region = null;
            } else {
                this.region = new Rect(region.left, region.top, region.right, region.bottom);
            }
            this.toolType = toolType;
        }

        /**
         * Recycles both bitmaps and drops the face references. bitmap keeps its reference when it
         * was already recycled, while resultBitmap is set to null either way.
         */
        public void releaseBitmaps() {
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
                this.bitmap = null;
            }

            if (this.resultBitmap != null) {
                if (!this.resultBitmap.isRecycled())
                    this.resultBitmap.recycle();

                this.resultBitmap = null;
            }

            for (int i = 0; i < faceCount; i++) {
                faces[i] = null;
            }

            faces = null;
        }
    }

    /**
     * Returns null for an index at or past the end; a negative index goes straight to
     * ArrayList.get.
     */
    public HistoryEntry getElementAt(int index) {
        if (index >= history.size()) return null;
        return history.get(index);
    }

    /**
     * Recycles every entry's bitmaps before emptying the list and resetting the cursor, then asks
     * the runtime for a collection with System.gc().
     */
    public void clear() {
        currentPos = 0;
        for (HistoryEntry entry : history) {
            entry.releaseBitmaps();
        }
        history.clear();
        System.gc();
    }
}
