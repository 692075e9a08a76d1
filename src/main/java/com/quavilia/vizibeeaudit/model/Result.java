/*
 * Holds the answer to one question as plain fields. MaintenanceFragment fills one per question row
 * and stores it under its questionID in a Form's result map, so two rows with the same ID keep
 * only the later one.
 */
package com.quavilia.vizibeeaudit.model;

/**
 * The answer to one question: score is the question's maximum, userScore what the answer earned.
 */
public class Result {

	private String questionID;
	private String questionName;
	private String userAnswer;
	private String imagePath;
	/**
	 * A fixed name for the photo slot, such as "maintenance1" for the roof photo; it is null when
	 * no photo was taken or the answer changed to "no".
	 */
	private String imageToString;
	private String extraData;
	/**
	 * The row's score label, parsed as a number; it stays 0 when the label is blank or not a
	 * number.
	 */
	private int score;
	/**
	 * In MaintenanceFragment this equals score when the answer is "yes" and is 0 otherwise.
	 */
	private int userScore;

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public String getQuestionName() {
		return questionName;
	}

	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageToString() {
		return imageToString;
	}

	public void setImageToString(String imageToString) {
		this.imageToString = imageToString;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getUserScore() {
		return userScore;
	}

	public void setUserScore(int userScore) {
		this.userScore = userScore;
	}
}
