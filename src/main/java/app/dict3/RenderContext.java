package app.dict3;

public interface RenderContext {
    String formatHeadword(String headword);
    String getOpenMarkup();
    String getCloseMarkup();

    /** The name WikiMarkup calls formatHeadword by. */
    default String formatTitle(String headword) { return formatHeadword(headword); }
}
