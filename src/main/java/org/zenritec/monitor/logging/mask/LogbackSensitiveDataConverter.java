/*
 * Logback message converter that masks the parts of each formatted log message matched by
 * configured regular expressions. Every instance schedules a task every five seconds on one shared
 * daemon thread. The task reads the length limit and the global patterns from system properties,
 * and loads per-logger rules and disabled loggers from the MonitorLogsInfo given to
 * setMonitorLogsInfo. convert skips disabled loggers and over-long messages, then picks the
 * logger's own patterns or the global set. replaceStr swaps each distinct match for a masked copy
 * built by mask.
 */
package org.zenritec.monitor.logging.mask;

import ch.qos.logback.classic.pattern.MessageConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zenritec.commons.constants.SystemPropertiesConstants;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;
import org.zenritec.sdk.toolkit.util.collection.CollUtil;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

/**
 * 处理敏感数据转换(采用替换方式)
 * </p>
 */
public class LogbackSensitiveDataConverter extends MessageConverter
{

	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * 系统默认规则
	 */
	private volatile Set<Pattern> patterns = CollUtil.linkedSet();

	/**
	 * One static thread serves all instances, so each new converter adds another recurring task to
	 * it. It is a daemon thread, so it does not keep the JVM alive.
	 */
	public static final ScheduledExecutorService WATCH_EXECUTOR =
		Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);
				thread.setDaemon(true);// 守护线程
				thread.setName("SensitiveConfig");
				return thread;
			}
		});

	/**
	 * Messages longer than this many characters are logged unmasked; the watcher task overwrites
	 * the limit from ENV_KEY_MAX_LENGTH.
	 */
	public static volatile int maxLogLength = 5_000;

	/**
	 * 自定义规则
	 */
	public static final String ENV_KEY_REGEX = SystemPropertiesConstants.Zodiac.MANAGEMENT_EXPORT_LOGS_SENSITIVE_REGEX;
	public static final String ENV_KEY_MAX_LENGTH = SystemPropertiesConstants.Zodiac.MANAGEMENT_EXPORT_LOGS_SENSITIVE_MAX_LENGTH;

	/**
	 * Holds the configuration read by the watcher task and is shared by every converter instance.
	 */
	private static volatile AtomicReference<MonitorLogsInfo> monitorLogsInfoRef = new AtomicReference<>();
	/**
	 * Maps a logger name to the patterns used instead of the global set for that logger. It is
	 * replaced by a new map when rules are loaded.
	 */
	private static volatile Map<String, Collection<Pattern>> rules = Collections.emptyMap();
	/**
	 * Loggers whose messages bypass masking entirely, filled from rules whose value is OFF.
	 */
	private static Set<String> DISABLED_LOGGER = CollUtil.concurrentSkipSet();

	public static final String RULE_DISABLED = "OFF";
	public static final String ENV_KEY_SPLIT = ";";

	/**
	 * Only the first non-null call takes effect; later calls are ignored because compareAndSet
	 * expects null.
	 */
	public static void setMonitorLogsInfo(MonitorLogsInfo monitorLogsInfo) {
		monitorLogsInfoRef.compareAndSet(null, monitorLogsInfo);
	}

	/**
	 * 构造
	 */
	public LogbackSensitiveDataConverter() {
		// 每5s检测一次配置是否发生变化
		WATCH_EXECUTOR.scheduleAtFixedRate(() -> {
			// 检测长度限制
			String maxLength = System.getProperty(ENV_KEY_MAX_LENGTH);
			// A non-numeric value is ignored and the previous limit stays.
			if (StrUtil.isNotEmpty(maxLength)) {
				try {
					maxLogLength = Integer.valueOf(maxLength);
				} catch (Throwable ignored) {
				}
			}
			// 检测自定义规则
			if (monitorLogsInfoRef.get() != null && (rules.isEmpty() && DISABLED_LOGGER.isEmpty())) {
				// Custom rules are read only while no rule and no disabled logger is known yet.
				// After one non-empty load, later configuration changes are not picked up.
				try {
					Map<String, String> rules = monitorLogsInfoRef.get().getSensitive().getRules();
					if (rules != null) {
						LogbackSensitiveDataConverter.rules = CollUtil.concurrentMap();
						rules.forEach((k, v) -> {
							log.info("Add masking rules：{} = {}", k, v);
							// A value of OFF disables masking for that logger. Any other value is
							// split on ; and each part is compiled, so a;b gives two patterns.
							if (RULE_DISABLED.equals(v)) {
								DISABLED_LOGGER.add(k);
							} else {
								LogbackSensitiveDataConverter.rules.put(k,
									Arrays.asList(v.split(ENV_KEY_SPLIT)).stream().map(Pattern::compile)
										.collect(Collectors.toList()));
							}
						});
					}
				} catch (Throwable e) {
					// A bad regex stops the remaining entries, and the rules loaded so far stay in
					// place.
					log.error("Update masking rules failed for {}", monitorLogsInfoRef.get().getSensitive().getRules(),
						e);
				}
			}

			// 检测手动配置的全局规则
			String newRegex =
				System.getProperty(SystemPropertiesConstants.Zodiac.MANAGEMENT_EXPORT_LOGS_SENSITIVE_ENABLE_GLOBAL,
					Boolean.TRUE.toString()).equalsIgnoreCase(Boolean.TRUE.toString()) ?
					System.getProperty(ENV_KEY_REGEX) :
					"";
			// Global patterns come from ENV_KEY_REGEX only if the enable-global property is absent
			// or true. They are cleared when MonitorLogsInfo turns the default rule off.
			if (monitorLogsInfoRef.get() != null && !monitorLogsInfoRef.get().getSensitive().isEnableDefaultRule()) {
				newRegex = "";
			}
			// Recompiles only when the text has changed. An empty string leaves the current
			// patterns in place rather than clearing them.
			if (StrUtil.isNotEmpty(newRegex) && !lastRegex.equals(newRegex)) {
				try {
					// pattern string
					List<String> patternString = Arrays.asList(newRegex.split(ENV_KEY_SPLIT));
					// Collected into a set, so patterns may not run in the order they were
					// written.
					patterns = patternString.stream().map(Pattern::compile).collect(Collectors.toSet());
				} catch (Throwable e) {
					log.error("Update masking rules failed for {}", newRegex, e);
				}
				log.info("Add masking rules: {}", newRegex);
				// lastRegex is updated even when compilation failed, so the same bad text is not
				// retried every five seconds.
				lastRegex = newRegex;
			}
		}, 0, 5, TimeUnit.SECONDS);
	}

	/**
	 * Per-instance record of the last applied global regex text. Instance field initializers run
	 * before the constructor body, so it is set before the task is scheduled.
	 */
	private String lastRegex = "";

	/**
	 * 输出脱敏值
	 */
	public String replaceStr(final String item, Collection<Pattern> patterns) {
		// Null, empty and whitespace-only messages are returned as they are.
		if (isBlank(item)) {
			return item;
		}

		String tmp = item;
		// Patterns run in sequence, each on the previous one's output, so later patterns see
		// asterisks left by earlier ones.
		for (Pattern pattern : patterns) {
			tmp = replaceStr(tmp, pattern);
		}
		return tmp;
	}

	/**
	 * Uses the global pattern set loaded by the watcher task.
	 */
	public String replaceStr(final String item) {
		return replaceStr(item, patterns);
	}

	/**
	 * Distinct matches are gathered first, longest first, then each is replaced literally everywhere
	 * in the text, so regex characters inside a match do no harm and a shorter match never cuts into
	 * a longer one.
	 */
	private String replaceStr(final String item, Pattern pattern) {
		try {
			Matcher m = pattern.matcher(item);
			// A set, so each distinct match is replaced once.
			Set<String> matches = CollUtil.set();
			while (m.find()) {
				matches.add(m.group());
			}
			if (matches.isEmpty()) {
				return item;
			}
			String replace = item;
			for (String match : matches.stream().sorted(Comparator.comparing(String::length).reversed()).collect(Collectors.toList())) {
				// 按字面值替换匹配到的内容
				replace = replace.replace(match, mask(match, TextMask.DEFAULT_MAX_LENGTH));
			}
			return replace;
		} catch (Throwable t) {// 兜底
			// On any failure the unmasked message is returned with the pattern appended.
			return String.format("%s [regex error %s]", item, pattern.toString());
		}
	}

	static String PLACEHOLDER = "*";

	/**
	 * Word characters and asterisks. The patterns use this class in lookbehind and lookahead, so a
	 * number is not matched inside a longer word or next to text that is already masked.
	 */
	private static final String LOOK_ROUND_REGEX = "[\\w\\*]";

	/**
	 * Keeps the first and last min(length/3, maxShow) characters and puts one asterisk per hidden
	 * character, so the length is kept. With maxShow 4, 13812345678 gives 138*****678, abc gives
	 * a*c, ab gives *b, a single character gives *, and an 18-character match keeps 4 at each end
	 * around 10 asterisks.
	 */
	static String mask(String content, int maxShow) {
		if (content == null) {
			return "null";
		}
		if (content.length() == 1) {
			return PLACEHOLDER;
		}
		if (content.length() == 2) {
			return PLACEHOLDER + content.substring(1);
		}
		StringBuffer buffer = new StringBuffer();
		int step = Math.min(content.length() / 3, maxShow);
		buffer.append(content.substring(0, step));
		String right = content.substring(content.length() - step);
		int maskLength = content.length() - buffer.length() - right.length();
		for (int i = 0; i < maskLength; i++) {
			buffer.append("*");
		}
		return buffer.append(right).toString();
	}

	@Override
	public String convert(ILoggingEvent event) {
		// Compares the exact logger name.
		if (DISABLED_LOGGER.contains(event.getLoggerName())) {
			return event.getFormattedMessage();
		}
		// Messages over maxLogLength are returned unmasked and reported through this class's own
		// logger.
		if (event.getFormattedMessage() != null && event.getFormattedMessage().length() > maxLogLength) {
			log.error("log from logger [{}] is too long. bufLength = {} maxLength = {} ", event.getLoggerName(),
				event.getFormattedMessage().length(), maxLogLength);
			return event.getFormattedMessage();
		}

		// A logger with its own rule uses only those patterns; the global set does not also apply.
		return replaceStr(event.getFormattedMessage(), rules.getOrDefault(event.getLoggerName(), patterns));
	}

	/**
	 * 不提供对CharSequence的兼容
	 */
	public static boolean isBlank(String string) {
		if (isEmpty(string)) {
			return true;
		}
		for (int i = 0; i < string.length(); i++) {
			if (!Character.isWhitespace(string.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmpty(String string) {
		return string == null || string.isEmpty();
	}

	// 号码
	public static final String MOBILE_REGEX =
		String.format("((?<!%s)1\\d{2})(\\d{4})(\\d{4}(?!%s))", LOOK_ROUND_REGEX, LOOK_ROUND_REGEX);

	// 身份证
	// @formatter:off
	public static final String RESIDENT_ID_CARD_REGEX_15 =
		String.format("((?<!%s)\\d)(\\d{5}\\d{2}(?:0[1-9]|1[0-2])(?:[0-2]\\d|3[01])\\d{2})(\\d(?!%s))",
			LOOK_ROUND_REGEX,
			LOOK_ROUND_REGEX);
	public static final String RESIDENT_ID_CARD_REGEX_18 =
		String.format("((?<!%s)\\d)(\\d{5}(?:19|20)\\d{2}(?:0[1-9]|1[0-2])(?:[0-2]\\d|3[01])\\d{3})([\\dxXyY](?!%s))",
			LOOK_ROUND_REGEX,
			LOOK_ROUND_REGEX);

	// 银行卡
	public static final String BANK_CARD_REGEX = String.format("((?<!%s)\\d{6})(\\d{2,10})(\\d{4}(?!%s))",
		LOOK_ROUND_REGEX,
		LOOK_ROUND_REGEX);

	public static final String EMAIL_REGEX = "(\\w[\\.\\w]+)(@\\w[\\.\\w]+)";

	/**
	 * Matches everything after name= up to the next comma, so name=Jackson,phone=... becomes
	 * name=Ja***on. The lookbehind also fires inside keys such as username=.
	 */
	public static final String NAME = String.format("((?<!%s)(?<=name\\=)[^,]*(?!%s))", LOOK_ROUND_REGEX,
		LOOK_ROUND_REGEX);

	/**
	 * JSON form of the rule above: it matches the value after name":" up to the closing quote,
	 * which also covers keys like username.
	 */
	public static final String NAME_JSON =
		String.format("((?<!%s)(?<=name\\\":\\\")[^\"]*(?!%s))", LOOK_ROUND_REGEX, LOOK_ROUND_REGEX);

	/**
	 * Manual demo that sets the global regex and sleeps so the scheduled task can compile it. It
	 * then calls replaceStr directly, which bypasses the length limit of 5 set here.
	 */
	public static void main(String[] args) throws InterruptedException {
		System.setProperty(ENV_KEY_REGEX, NAME_JSON + ";" + NAME);
		System.setProperty(ENV_KEY_MAX_LENGTH, "5");
		LogbackSensitiveDataConverter sensitiveDataConverter = new LogbackSensitiveDataConverter();
		Thread.sleep(1000);
		System.out.println(sensitiveDataConverter.replaceStr("一二三四五六 name=张大力,phone=18888888888"));
		System.out.println(sensitiveDataConverter.replaceStr("一二三四五六 name=吴老爷,phone=18888888888"));
		System.out.println(sensitiveDataConverter.replaceStr("一二三四五六 \"username\":\"吴老爷\",\"phone\":\"18888888888\""));
		System.out.println(sensitiveDataConverter.replaceStr("一二三四五六 \"username\":\"吴老\",\"phone\":\"18888888888\""));
		System.out.println(sensitiveDataConverter.replaceStr("一二三四五六 name=Jackson,phone=18888888888"));
		System.out.println(sensitiveDataConverter.replaceStr("一二三四五六 name=Jackson Job,phone=18888888888"));
		System.out.println(sensitiveDataConverter.replaceStr("一二三四五六 \"username\":\"Jackson\",\"phone\":\"18888888888\""));
		System.out.println(sensitiveDataConverter.replaceStr("一二三四五六 \"username\":\"Jackson Job\",\"phone\":\"18888888888\""));
	}

}
