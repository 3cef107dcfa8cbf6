/*
 * Runs every registered check and drives signed shutdown and startup of the instance. Both
 * operations verify an RSA signature over the plain text plus a timestamp that must lie within one
 * minute of now. Shutdown then writes a status file and startup deletes it, before each check's
 * event runs. Each returns a JSON-like array string with one element per registered check, or "[]"
 * if none are registered.
 */
package org.zenritec.monitor.reload;

import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zenritec.commons.util.serialize.JsonUtil;
import org.zenritec.core.application.AppInstanceStatus;
import org.zenritec.monitor.reload.model.ReloadHealthCheckResult;
import org.zenritec.monitor.reload.model.ReloadHealthCheckResults;
import org.zenritec.monitor.reload.util.SerializeStatusUtil;
import org.zenritec.sdk.toolkit.util.SystemClock;
import org.zenritec.sdk.toolkit.util.crypto.asymmetric.RSAUtil;

public abstract class ReloadHealthChecker {

    /**
     * The private constructor together with abstract leaves only static use.
     */
    private ReloadHealthChecker() {

    }

    private static Logger log = LoggerFactory.getLogger(ReloadHealthChecker.class);

    /**
     * The msg is quoted, but code and healthcheckStatus are inserted unquoted, so "0" renders as a
     * JSON number.
     */
    private static final String FORMATTER = "{ \"msg\" : \"%s\" , \"code\" : %s , \"healthcheckStatus\" : %s }";

    private static final String SUCCESS = "success!";

    private static final String FAIL_SECRET = "error secret!";

    private static final String FAIL_CREATE_FILE = "failed create file!";

    private static final String FAIL_DELETE_FILE = "failed delete file!";

    /**
     * 公钥
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCzz7WtBAK1Sog0jg5mb8ORbTu4\n" +
        "NfFnVWtBMghfeCWxiWp+q1gaJhig+9KwWRxO/GL79e7acLCUjtG4Wx5rkiU6/Eeu\n" +
        "8IWPDUtNNuO16o2QvCdQXpo2rpPBOt+NxEiGMDSfx3+SFq3oCjU9st/z+j3fRWXn\n" +
        "lgD4FQs/rVKzd/DMmwIDAQAB";

    public static ReloadHealthCheckResults healthChecksResult() {
        return new ReloadHealthCheckResults(healthChecks());
    }

    public static List<ReloadHealthCheckResult> healthChecks() {
        return ReloadHealthCheckManager.getHealthChecks()
            .stream()
            .map(ReloadHealthCheck::healthCheck)
            .collect(Collectors.toList());
    }

    public static ReloadHealthCheckResult healthCheck(String name) {
        // A blank name makes getHealthCheck return null, so this line throws NullPointerException.
        return ReloadHealthCheckManager.getHealthCheck(name).healthCheck();
    }


    public static String shutdown(String cipherText, String ts, String plainText) {

        StringJoiner resultList = new StringJoiner(", ", "[", "]");
        ReloadHealthCheckManager.getHealthChecks().stream().forEach(check -> {
            // The check's result is taken before verification, so even rejected requests report
            // its HTTP status code.
            ReloadHealthCheckResult opCheckResult = check.healthCheck();
            // Verification, and the file write below, run again for each check. Each element
            // therefore reflects its own call, and with no checks nothing is verified at all.
            if (passCheck(cipherText, ts, plainText)) {
                boolean flag = SerializeStatusUtil.saveFile();
                if (flag) {
                    // Marks DOWN before firing the event, so the status is already set when
                    // shutdownEvent runs.
                    opCheckResult.setAppInstanceStatus(AppInstanceStatus.DOWN);
                    check.shutdownEvent();
                    // Example with two checks, a valid signature and a saved file: the result is
                    // two success elements, each carrying code 0 and its own check's HTTP status
                    // code.
                    resultList.add(String.format(FORMATTER, SUCCESS , "0" , opCheckResult.getHttpStatus().getCode()));
                } else {
                    resultList.add(String.format(FORMATTER, FAIL_CREATE_FILE , "1" , opCheckResult.getHttpStatus().getCode()));
                }
            } else {
                resultList.add(String.format(FORMATTER, FAIL_SECRET , "1" , opCheckResult.getHttpStatus().getCode()));
            }
            }
        );

        return String.valueOf(resultList);
    }

    public static String startup(String cipherText, String ts, String plainText) {

        StringJoiner resultList = new StringJoiner(", ", "[", "]");
        ReloadHealthCheckManager.getHealthChecks().stream().forEach(check -> {
            ReloadHealthCheckResult opCheckResult = check.healthCheck();
            if (passCheck(cipherText, ts, plainText)) {
                // The file written by shutdown is removed here. Failure to delete it leaves every
                // element at code 1 without firing startEvent.
                boolean flag = SerializeStatusUtil.deleteFile();
                if (flag) {
                    // Marks UP before firing the event, matching the order used in shutdown.
                    opCheckResult.setAppInstanceStatus(AppInstanceStatus.UP);
                    check.startEvent();
                    resultList.add(String.format(FORMATTER, SUCCESS , "0" , opCheckResult.getHttpStatus().getCode()));
                } else {
                    resultList.add(String.format(FORMATTER, FAIL_DELETE_FILE , "1" , opCheckResult.getHttpStatus().getCode()));
                }
            } else {
                resultList.add(String.format(FORMATTER, FAIL_SECRET , "1" , opCheckResult.getHttpStatus().getCode()));
            }

            }
        );

        return String.valueOf(resultList);
    }

    private static Boolean passCheck(String cipherText, String ts, String plainText) {
        // expired returns true when the timestamp is fresh. A missing argument or a stale
        // timestamp fails before any signature work, and the parameters are logged.
        if (cipherText == null || ts == null || plainText == null || !expired(ts)) {
            log.info("params : cipherText = {}, ts = {}, plainText = {}", cipherText, ts, plainText);
            return false;
        }
        try {
            // The signed message is the plain text followed directly by the timestamp: plainText
            // "reload" with ts "123456" is verified as "reload123456".
            Boolean result = RSAUtil.verify(plainText + ts, cipherText, PUBLIC_KEY);
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    private static Boolean expired(String ts) {
        // A non-numeric ts throws NumberFormatException here. It is raised before the try in
        // passCheck, so it reaches the caller.
        Long time = Long.parseLong(ts);
        // Accepts clocks skewed either way by under 60000 ms. For example, ts = now - 59999 passes
        // and ts = now + 60000 fails.
        boolean res = Math.abs(SystemClock.nowTimeMillis() - time) < 60 * 1000;
        if (!res) {
            log.info("Time has expired ");
        }
        return res;
    }

    public static void main(String[] args) {
        // Prints five copies of the format template as a JSON array; nothing else in the class
        // calls this.
        List<String> list = Arrays.asList(FORMATTER, FORMATTER, FORMATTER, FORMATTER, FORMATTER);
        System.out.println(JsonUtil.toJsonString(list));
    }

}
