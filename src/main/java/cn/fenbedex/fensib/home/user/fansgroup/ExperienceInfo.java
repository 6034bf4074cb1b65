/*
 * Holds a user's experience scores: five part scores, a total and a change value for each. All
 * twelve are filled one by one through setters, and the total is the only one read back, through
 * getExperience.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

/**
 * A user's experience scores as FansGroupManager.parseScores reads them: each part (popularity,
 * energy, posts, creation, audits), the total, and how much each changed.
 */
public class ExperienceInfo {
    private int popScore;
    private int energyScore;
    private int ugcScore;
    private int creativeScore;
    private int auditScore;
    /**
     * The total is set on its own and is not worked out from the five parts, so nothing here keeps
     * it equal to their sum.
     */
    private int totalScore;

    /**
     * Each delta pairs with the score of the same name. An int field left unset stays 0.
     */
    private int popScoreDelta;
    private int energyScoreDelta;
    private int ugcScoreDelta;
    private int creativeScoreDelta;
    private int auditScoreDelta;
    private int totalScoreDelta;

    /**
     * The experience shown on a group header is the total score.
     */
    public int getExperience() {
        // Gives 0 if setTotalScore was never called, and a negative value if a negative total was
        // set.
        return totalScore;
    }

    public void setPopScore(int popScore) { this.popScore = popScore; }
    public void setEnergyScore(int energyScore) { this.energyScore = energyScore; }
    public void setUgcScore(int ugcScore) { this.ugcScore = ugcScore; }
    public void setCreativeScore(int creativeScore) { this.creativeScore = creativeScore; }
    public void setAuditScore(int auditScore) { this.auditScore = auditScore; }
    public void setTotalScore(int totalScore) { this.totalScore = totalScore; }

    public void setPopScoreDelta(int popScoreDelta) { this.popScoreDelta = popScoreDelta; }
    public void setEnergyScoreDelta(int energyScoreDelta) { this.energyScoreDelta = energyScoreDelta; }
    public void setUgcScoreDelta(int ugcScoreDelta) { this.ugcScoreDelta = ugcScoreDelta; }
    public void setCreativeScoreDelta(int creativeScoreDelta) { this.creativeScoreDelta = creativeScoreDelta; }
    public void setAuditScoreDelta(int auditScoreDelta) { this.auditScoreDelta = auditScoreDelta; }
    public void setTotalScoreDelta(int totalScoreDelta) { this.totalScoreDelta = totalScoreDelta; }
}
