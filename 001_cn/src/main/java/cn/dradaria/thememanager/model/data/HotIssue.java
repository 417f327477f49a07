package cn.dradaria.thememanager.model.data;

/**
 * One question of the feedback page's hot issue list, with its answer.
 */
public class HotIssue {
    private String question;
    private String answer;

    public HotIssue(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getTitle() {
        return question;
    }

    public String getContent() {
        return answer;
    }
}
