package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

// Marker interface without members.
public interface OptionMarker
{
}
