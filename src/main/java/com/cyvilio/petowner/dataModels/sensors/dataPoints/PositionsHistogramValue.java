/*
 * Immutable data point describing how one period's time splits across body positions (lying left,
 * right, on back, sternal, sitting, standing) and eating. Each raw amount is kept as given, each
 * percentage is multiplied by 100, and three totals are computed once in the constructor. Every
 * getter just returns a stored field, so values never change after construction.
 */
package com.cyvilio.petowner.dataModels.sensors.dataPoints;

/**
 * Positions histogram data point
 */
public class PositionsHistogramValue extends SensorDataBase
{
    private double lyingLeft;
    private double lyingLeftPercentage;
    private double lyingRight;
    private double lyingRightPercentage;
    private double lyingOnBack;
    private double lyingOnBackPercentage;
    private double lyingSternal;
    private double lyingSternalPercentage;
    private double sitting;
    private double sittingPercentage;
    private double standing;
    private double standingPercentage;
    private double eating;
    private double eatingPercentage;

    private double totalEating;
    private double totalLying;
    private double totalSittingStanding;

    /**
     * Percentage arguments are treated as fractions: each is multiplied by 100 before storing, so
     * 0.25 becomes 25.0. Raw amounts and the totals use the unscaled arguments.
     */
    public PositionsHistogramValue(long startDate, double lyingLeft, double lyingLeftPerc,
                                   double lyingRight, double lyingRightPerc, double lyingOnBack,
                                   double lyingOnBackPerc, double lyingSternal,
                                   double lyingSternalPerc, double sitting, double sittingPerc,
                                   double standing, double standingPerc, double eating,
                                   double eatingPerc)
    {
        super(startDate);

        this.lyingLeft = lyingLeft;
        this.lyingLeftPercentage = lyingLeftPerc * 100;

        this.lyingRight = lyingRight;
        this.lyingRightPercentage = lyingRightPerc * 100;

        this.lyingOnBack = lyingOnBack;
        this.lyingOnBackPercentage = lyingOnBackPerc * 100;

        this.lyingSternal = lyingSternal;
        this.lyingSternalPercentage = lyingSternalPerc * 100;

        this.sitting = sitting;
        this.sittingPercentage = sittingPerc * 100;

        this.standing = standing;
        this.standingPercentage = standingPerc * 100;

        this.eating = eating;
        this.eatingPercentage = eatingPerc * 100;

        // totalEating repeats the raw eating amount, so eating, lying and sitting-standing each
        // have a matching total getter.
        this.totalEating = eating;
        // Sum of lying left, right, on the back and sternal, e.g. 30 + 20 + 5 + 10 gives 65.
        this.totalLying = lyingLeft + lyingRight + lyingOnBack + lyingSternal;
        // Combines the raw sitting and standing amounts, e.g. 12 + 8 gives 20; like totalLying it
        // is computed once here and never updated.
        this.totalSittingStanding = sitting + standing;
    }

    public double getLyingLeft()
    {
        return lyingLeft;
    }

    /**
     * Returns the already scaled value, e.g. 25.0 for a constructor argument of 0.25, so callers
     * must not multiply by 100 again.
     */
    public double getLyingLeftPercentage()
    {
        return lyingLeftPercentage;
    }

    public double getLyingRight()
    {
        return lyingRight;
    }

    public double getLyingRightPercentage()
    {
        return lyingRightPercentage;
    }

    public double getLyingOnBack()
    {
        return lyingOnBack;
    }

    public double getLyingOnBackPercentage()
    {
        return lyingOnBackPercentage;
    }

    public double getLyingSternal()
    {
        return lyingSternal;
    }

    public double getLyingSternalPercentage()
    {
        return lyingSternalPercentage;
    }

    public double getSitting()
    {
        return sitting;
    }

    public double getSittingPercentage()
    {
        return sittingPercentage;
    }

    public double getStanding()
    {
        return standing;
    }

    public double getStandingPercentage()
    {
        return standingPercentage;
    }

    public double getEating()
    {
        return eating;
    }

    public double getEatingPercentage()
    {
        return eatingPercentage;
    }

    /**
     * The totals are sums of raw amounts, not percentages, so they share the unit of getEating and
     * the individual position getters.
     */
    public double getTotalEating() { return totalEating; }
    public double getTotalLying() { return totalLying; }
    public double getTotalSittingStanding() { return totalSittingStanding; }

}
