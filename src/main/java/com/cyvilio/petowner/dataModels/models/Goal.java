/*
 * Holds a pet's goal with its target, progress and their ratio, built from a JSON object or from a
 * pet id, target and type. The JSON constructor and the target and progress setters derive the
 * ratio of progress to target, leaving it null when the target is zero; setType changes nothing
 * else.
 */
package com.cyvilio.petowner.dataModels.models;

import com.cyvilio.petowner.dataModels.sensors.enums.GoalType;

import org.json.JSONObject;

public class Goal {

	private Integer petId;
	private GoalType type;
	private Integer target;
	private Integer goalId;
	private Double completed;

	private Double completedTargetCorrelation;

	public Goal() {

	}

	public Goal(JSONObject json) {
		goalId = json.optInt("id");
		petId = json.optInt("petId");
		// Any type string other than "activity", including a missing one, yields CALORIES.
		type = json.optString("type").equals("activity") ? GoalType.ACTIVITY : GoalType.CALORIES;
		target = json.optInt("target");
		// optDouble gives NaN when the key is missing, and that NaN then carries into the ratio.
		completed = json.optDouble("completed");
		if (type == GoalType.ACTIVITY) {
			// Only the JSON path divides by 60; setCompleted stores its value as given. Example:
			// 1800 completed becomes 30, and with target 60 the ratio is 0.5.
			completed = completed / 60;
		}
		if (target != 0) {
			completedTargetCorrelation = completed / target;
		}
	}

	public Goal(final Integer petId, final Integer goalTarget, GoalType type) {
		this.petId = petId;
		this.type = type;
		this.target = goalTarget;
	}

	public boolean isActivityGoal() {
		return type.equals(GoalType.ACTIVITY);
	}

	public Integer getGoalId() {
		return goalId;
	}

	public void setGoalId(Integer goalId) {
		this.goalId = goalId;
	}

	public Integer getPetId() {
		return petId;
	}

	public void setPetId(Integer petId) {
		this.petId = petId;
	}

	public Integer getTarget() {
		return target;
	}

	public void setTarget(Integer target) {
		this.target = target;
		updateCompletedProgress();
	}

	public Double getCompleted() {
		return completed;
	}

	public void setCompleted(Double completed) {
		this.completed = completed;
		updateCompletedProgress();
	}

	public Double getCompletedTargetCorrelation() {
		return completedTargetCorrelation;
	}

	public GoalType getType() {
		return type;
	}

	public void setType(GoalType type) {
		this.type = type;
	}

	/**
	 * Keeps the ratio in step with the setters. A null value or a zero target clears it, so a zero
	 * target is never divided by.
	 */
	private void updateCompletedProgress() {
		if (completed == null || target == null) {
			completedTargetCorrelation = null;
			return;
		}
		if (target != 0) {
			completedTargetCorrelation = completed / target;
		} else {
			completedTargetCorrelation = null;
		}
	}
}
