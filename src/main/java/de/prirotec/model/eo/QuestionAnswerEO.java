package de.prirotec.model.eo;

/**
 * One question paired with one pupil's answer. Pupil number, question number and answer map to
 * ANSWERS_MAP. Title, category and result are read from QUESTIONS for display only.
 */
public class QuestionAnswerEO {

    // DB - Attribute
    private String iPupilNo;
    /**
     * From getAllByPupil this is 1 for every question when the pupil has no answers yet. Otherwise
     * an unanswered question gives 0, because getInt reads SQL NULL as 0.
     */
    private int iPupilAnswer;
    private int iQuestionNo;
    // Hilfsattribute
    private String iQuestionTitle;
    private String iQuestionCategory;
    private String iQuestionResult;

    /**
     * @return die zwei Zeichen vor dem letzten Zeichen der Kategorie
     */
    public String getQuestionCategoryAbbreviation() {
        // The category needs at least three characters; a shorter or null category throws. For
        // example, "Reading (RE)" gives "RE".
        return iQuestionCategory.substring(iQuestionCategory.length() - 3, iQuestionCategory.length() - 1);
    }

    //
    // Getters & Setters
    //

    /**
     * @return the pupilNo
     */
    public String getPupilNo() {
        return iPupilNo;
    }

    /**
     * @param pPupilNo the pupilNo to set
     */
    public void setPupilNo(String pPupilNo) {
        iPupilNo = pPupilNo;
    }

    /**
     * @return the pupilAnswer
     */
    public int getPupilAnswer() {
        return iPupilAnswer;
    }

    /**
     * @param pPupilAnswer the pupilAnswer to set
     */
    public void setPupilAnswer(int pPupilAnswer) {
        iPupilAnswer = pPupilAnswer;
    }

    /**
     * @return the questionNo
     */
    public int getQuestionNo() {
        return iQuestionNo;
    }

    /**
     * @param pQuestionNo the questionNo to set
     */
    public void setQuestionNo(int pQuestionNo) {
        iQuestionNo = pQuestionNo;
    }

    /**
     * Hilfsattribut
     *
     * @return the questionTitle
     */
    public String getQuestionTitle() {
        return iQuestionTitle;
    }

    /**
     * Hilfsattribut
     *
     * @param pQuestionTitle the questionTitle to set
     */
    public void setQuestionTitle(String pQuestionTitle) {
        iQuestionTitle = pQuestionTitle;
    }

    /**
     * Hilfsattribut
     *
     * @return the questionCategory
     */
    public String getQuestionCategory() {
        return iQuestionCategory;
    }

    /**
     * Hilfsattribut
     *
     * @param pQuestionCategory the questionCategory to set
     */
    public void setQuestionCategory(String pQuestionCategory) {
        iQuestionCategory = pQuestionCategory;
    }

    /**
     * Hilfsattribut
     *
     * @return the question result
     */
    public String getQuestionResult() {
        return iQuestionResult;
    }

    /**
     * Hilfsattribut.
     *
     * @param pQuestionResult the question result
     */
    public void setQuestionResult(String pQuestionResult) {
        iQuestionResult = pQuestionResult;
    }


}
