/*
 * Runnable that, when run, passes its stored index to the owner's updateSelection and then calls
 * ADD_Chalao_Counter on the owner's meraAD field, in that order.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

public final class TaskRunnable implements Runnable {

    private final EditorHost owner;

    private final int index;

    public TaskRunnable(EditorHost owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        owner.updateSelection(index);
        owner.meraAD.ADD_Chalao_Counter();

    }
}
