package com.ca.arcflash.instantvm;

import java.io.Serializable;
import java.util.List;

/**
 * How an assured-recovery test brings a session up: 0 an instant VM, 1 a mounted volume, others a
 * restored VM; with the checks run on it.
 */
public class TestMethod implements Serializable {

    private static final long serialVersionUID = 1L;

    private long testMethod;

    private List<CheckPoint> checkPoints;

    public long getTestMethod() {
        return testMethod;
    }

    public void setTestMethod(long testMethod) {
        this.testMethod = testMethod;
    }

    public List<CheckPoint> getCheckPoints() {
        return checkPoints;
    }

    public void setCheckPoints(List<CheckPoint> checkPoints) {
        this.checkPoints = checkPoints;
    }
}
