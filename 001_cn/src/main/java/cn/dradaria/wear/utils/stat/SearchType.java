package cn.dradaria.wear.utils.stat;

/**
 * Where a search's keyword came from.
 */
public enum SearchType {
    SEARCH_ASSOCIATION_APP, SEARCH_ASSOCIATION_WORD, SEARCH_DEFAULT_WORD, SEARCH_HISTORY, SEARCH_HOT_APP,
    SEARCH_HOT_WORD, SEARCH_MORE, SEARCH_RELATED_WORD
}
