/*
 * Runs a list of image tasks and holds back their results until every target has reported, then
 * delivers all bitmaps together. run wraps each task's target in a SubstitueImageTask that records
 * the bitmap in targetMap under the original target and restores that target on the task. When the
 * map holds as many entries as the list, each stored bitmap is handed to its real target.
 */
package de.elvivio.image;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageTaskCollection extends ArrayList<ImageTask> {

    private Map<ImageTarget, BitmapHolder> targetMap;

    @SuppressWarnings("unused")
    private SparseArray<Object> tags = new SparseArray<Object>();

    public void run() {
        // A fresh map each run drops results from an earlier run.
        targetMap = new HashMap<ImageTarget, BitmapHolder>();
        for (ImageTask i : this) {
            new SubstitueImageTask(i).run();
        }
    }

    @Deprecated
    public void execute() {
        run();
    }

    private class SubstitueImageTask extends SimpleImageTarget {

        private final ImageTarget target;

        private final ImageTask task;

        SubstitueImageTask(ImageTask task) {
            this.target = task.getTarget();
            this.task = task;
        }

        @Override
        public void handleImageBitmap(Bitmap bitmap) {
            task.setTarget(target);
            // Keyed by original target, so the count reaches size() only after as many distinct
            // targets have reported; null bitmaps count too.
            targetMap.put(target, new BitmapHolder(bitmap));
            if (targetMap.size() == size()) {
                for (Map.Entry<ImageTarget, BitmapHolder> entry : targetMap.entrySet()) {
                    entry.getKey().handleImageBitmap(entry.getValue().getBitmap());
                }
            }
        }

        void run() {
            // The substitute carries the task tag so that ImageTask's ownership check, which reads
            // the current target, accepts the result.
            task.setTarget(this);
            setTag(R.id.imageview_async_tag, task);
            task.run();
        }
    }

    private class BitmapHolder {

        private final Bitmap bitmap;

        private BitmapHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        Bitmap getBitmap() {
            return bitmap;
        }
    }
}
