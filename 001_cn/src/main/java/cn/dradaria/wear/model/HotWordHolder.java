/*
 * Holds the app and game hot-word lists and hands out the same page of each. Page size and page
 * index come from ModelDelegate, and the index is chosen from the smaller list.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HotWordHolder {

    private List<HotWord> gameWords;
    private List<HotWord> appWords;

    /**
     * Returns the items from page*maxItems onward, capped at maxItems. Example: with 25 words and
     * 10 per page, page 2 gives items 20 to 24 and page 3 gives an empty list. A non-empty result
     * is a subList view backed by the source list, not a copy.
     */
    private List<HotWord> sliceWordPage(List<HotWord> wordList, int page, int maxItems){
        List<HotWord> currentItemWordList = new ArrayList<>();
        int start = page * maxItems;
        if(wordList != null && start < wordList.size()){
            int end = Math.min((page + 1) * maxItems, wordList.size());
            NeoStoreLog.debugWithTag("HotWord", "getCurrentItemWordList:"+start+" ---> "+end);
            currentItemWordList = wordList.subList(start, end);
        }
        return currentItemWordList;
    }

    private boolean hasItems(List<?> wordList){
        return wordList != null && wordList.size() > 0;
    }

    /**
     * Both lists must be set before this is called. The page index comes from getHotWordPageNo,
     * given the smaller of the two counts, so both categories use the same page.
     */
    public Map<String, List<HotWord>> currentWords() {
        NeoStoreLog.debugWithTag("HotWord", "getCurrentWordList:");
        int curAppWordCount = appWords.size();
        int curGameWordCount = gameWords.size();
        int maxItems = ModelDelegate.getInstance().getHotWordPageSize();
        int pageToShow = ModelDelegate.getInstance().getHotWordPageNo(Math.min(curAppWordCount, curGameWordCount));
        // LinkedHashMap keeps app ahead of game when iterated.
        Map<String, List<HotWord>> wordsMap = new LinkedHashMap<>();
        wordsMap.put("app", sliceWordPage(appWords, pageToShow, maxItems));
        wordsMap.put("game", sliceWordPage(gameWords, pageToShow, maxItems));
        return wordsMap;
    }

    public void setAppWords(List<HotWord> appWords) {
        this.appWords = appWords;
    }

    public void setGameWords(List<HotWord> gameWords) {
        this.gameWords = gameWords;
    }

    /**
     * True when either list has at least one entry.
     */
    public boolean hasWords(){
        return hasItems(appWords) || hasItems(gameWords);
    }
}
