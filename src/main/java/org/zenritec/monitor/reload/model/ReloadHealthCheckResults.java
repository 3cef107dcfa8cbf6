/*
 * Aggregates several health-check results into the JSON array text and HTTP status code that the
 * filters send. Both values are computed once in the constructor, so later changes to the
 * collection are not reflected. Equality and hashing use only these two values.
 */
package org.zenritec.monitor.reload.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zenritec.sdk.toolkit.util.collection.CollUtil;

/**
 * 检查结果集合<br>
 */
public class ReloadHealthCheckResults implements Serializable {

    private static final long serialVersionUID = 7846720342819288122L;

    private Collection<ReloadHealthCheckResult> resultList;

    // http status
    private int httpStatus;
    // 检查结果
    private String checkResultText;

    public ReloadHealthCheckResults(Collection<ReloadHealthCheckResult> resultList) {
        this.resultList = resultList;

        final StringJoiner checkResultList = new StringJoiner(", ", "[", "]");

        // When CollUtil reports the collection empty, the text is [] with the up code, so having
        // no checks counts as healthy.
        if (CollUtil.isEmptyColl(resultList)) {
            this.checkResultText = checkResultList.toString();
            this.httpStatus = ReloadHealthCheckResult.HTTP_STATUS_UP_CODE;
            return;
        }

        // A mutable holder is needed because the lambda cannot assign a local variable, and it
        // only ever goes from false to true.
        final AtomicBoolean httpStatusDown = new AtomicBoolean(false);

        resultList.stream().forEach(checkResult -> {
            // Each item is a result's toString; for two results with one of them down, the text is
            // [first, second] and the status is the down code.
            checkResultList.add(checkResult.toString());

            if (checkResult.isHttpStatusDown()) {
                httpStatusDown.compareAndSet(false, true);
            }
        });

        this.checkResultText = checkResultList.toString();
        // A single down result is enough to make the whole set down.
        this.httpStatus = httpStatusDown.get() ? ReloadHealthCheckResult.HTTP_STATUS_DOWN_CODE : ReloadHealthCheckResult.HTTP_STATUS_UP_CODE;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getCheckResultText() {
        return checkResultText;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.checkResultText, this.httpStatus);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ReloadHealthCheckResults other = (ReloadHealthCheckResults) obj;
        return Objects.equals(this.checkResultText, other.checkResultText)
                && this.httpStatus == other.httpStatus;
    }

    @Override
    public String toString() {
        return "HealthCheckResults [httpStatus=" + this.httpStatus + ", checkResultText=" + this.checkResultText + "]";
    }
}
