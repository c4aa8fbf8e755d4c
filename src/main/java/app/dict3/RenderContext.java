package app.dict3;

public interface RenderContext {
    String formatHeadword(String headword);
    String getOpenMarkup();
    String getCloseMarkup();
}
