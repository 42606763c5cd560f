package app.photobook.core.render.editor.buffer;

public class ImageBuffer {
}
