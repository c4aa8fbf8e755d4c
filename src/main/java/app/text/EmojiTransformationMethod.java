package app.text;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Transformation method of an emoji-capable text view: it applies the wrapped method, if any. Emoji
 * spans come from EmojiCompat, which nothing configures in this build.
 */
final class EmojiTransformationMethod implements TransformationMethod {
    private final TransformationMethod transformationMethod;

    EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.transformationMethod = transformationMethod;
    }

    TransformationMethod getOriginalTransformationMethod() {
        return transformationMethod;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return transformationMethod == null ? source : transformationMethod.getTransformation(source, view);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
