/*
 * Renders arbitrary objects as log text and masks values whose field name or map key has a
 * registered TextMask. maskObject dispatches on type: null, primitives and wrappers go straight to
 * text, maps go through maskMap as {k=v,...}, collections recurse per element, and everything else
 * is written as JSON by a private ObjectMapper. That mapper's serializer modifier reads the same
 * SHIELD_CACHE. It swaps in a masking serializer for matching bean properties and routes every map
 * back through maskMap, so shields apply at any depth.
 */
package org.zenritec.monitor.logging.mask;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.util.ClassUtils;
import org.zenritec.sdk.toolkit.util.AssertUtil;

public class LogMask
{

	/**
	 * Visibility ANY lets Jackson read private fields that have no getters. Disabling
	 * FAIL_ON_EMPTY_BEANS makes an object without properties serialize as {} instead of throwing.
	 */
	public LogMask()
	{
		objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		objectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);

		// Jackson calls the modifier when it builds a type's serializer and then caches that
		// serializer, so shields should be registered before that type is first logged.
		objectMapper.setSerializerFactory(objectMapper.getSerializerFactory()
			.withSerializerModifier(new SensitiveSerializerModifier()));
	}

	// 敏感信息序列化时的脱敏
	class SensitiveInfoSerialize extends JsonSerializer<Object> {
		private final TextMask shield;

		public SensitiveInfoSerialize(TextMask shield) {
			this.shield = shield;
		}

		/**
		 * The value is flattened with toString before masking and written as a JSON string, so a
		 * masked number or object appears quoted.
		 */
		@Override
		public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
			// 将value转为string,对string进行脱敏, 并且写入gen
			gen.writeString(shield.mask(value.toString()));
		}
	}

	class SensitiveSerializerModifier extends BeanSerializerModifier
	{

		@Override
		public List<BeanPropertyWriter> changeProperties(SerializationConfig config,
			BeanDescription beanDesc, List<BeanPropertyWriter> beanProperties) {
			// Properties are matched by their exact name as Jackson sees it, which is the same key
			// space maskMap uses for map keys.
			for (BeanPropertyWriter beanPropertyWriter : beanProperties) {
				TextMask shield = SHIELD_CACHE.get(beanPropertyWriter.getName());
				if (shield != null) {
					beanPropertyWriter.assignSerializer(new SensitiveInfoSerialize(shield));
				}
			}
			return beanProperties;
		}

		/**
		 * Replaces the serializer of every map type, so a map inside a bean is emitted as one JSON
		 * string in maskMap's {k=v} form rather than as a JSON object.
		 */
		public JsonSerializer<?> modifyMapSerializer(SerializationConfig config, MapType valueType,
			BeanDescription beanDesc, JsonSerializer<?> serializer) {
			return new MapJsonSerializer();
		}

	}

	class MapJsonSerializer extends JsonSerializer
	{
		@Override
		public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
			if (value != null) {
				StringBuilder stringBuilder = new StringBuilder();
				maskMap((Map) value, stringBuilder);
				gen.writeString(stringBuilder.toString());
			}
		}
	}

	private final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Shared by maskMap and the serializer modifier, and keyed by exact property names and map
	 * keys.
	 */
	private final ConcurrentHashMap<String, TextMask> SHIELD_CACHE = new ConcurrentHashMap<>();

	/**
	 * Both arguments must be non-null, and registering the same key again replaces the earlier
	 * mask.
	 */
	public void addTextShield(String key, TextMask textMask) {
		AssertUtil.notNull(key, "key is null");
		AssertUtil.notNull(textMask, "textShield is null");
		SHIELD_CACHE.put(key, textMask);
	}

	/**
	 * Returns a read-only view that reflects later additions, not a copy.
	 */
	public Map<String, TextMask> getShields() {
		return Collections.unmodifiableMap(SHIELD_CACHE);
	}

	/**
	 * Any Throwable is turned into an error text in the result, so a logging call does not
	 * propagate an exception.
	 */
	public String maskObject(Object object) {
		try {
			if (object == null) {
				return "null";
			}
			// String is not a primitive wrapper, so a plain string goes to Jackson and comes back
			// quoted: abc becomes "abc".
			if (!ClassUtils.isPrimitiveOrWrapper(object.getClass())) {
				if (object instanceof Map) {
					StringBuilder stringBuilder = new StringBuilder();
					maskMap((Map) object, stringBuilder);
					return stringBuilder.toString();
				} else if (object instanceof Collection) { // 对foreach 进行单独的序列化, 不能用serializarModifier
					Collection<Object> collection = (Collection<Object>) object;
					if (collection.size() > 0) {
						// Each element is masked on its own, so [1, "a"] yields [1,"a"]; nested
						// maps and collections recurse the same way.
						return "[" + collection.stream().map(this::maskObject).collect(Collectors.joining(",")) + "]";
					} else {
						return "[]";
					}
				} else {
					return objectMapper.writeValueAsString(object);
				}

			} else {
				return object.toString();
			}
		} catch (Throwable e) {
			return String.format("%s %s:%s", "文本格式化错误", e.getClass(), e.getMessage());
		}
	}

	/**
	 * Appends entries in the map's iteration order with no spaces. With a shield on phone,
	 * {phone=13812345678, age=3} becomes {phone=<masked>,age=3}.
	 */
	public void maskMap(Map map, StringBuilder stringBuilder) {
		stringBuilder.append("{");
		map.forEach((k, v) -> {
			stringBuilder.append(k).append("=");
			// A null key skips the lookup because ConcurrentHashMap rejects null keys.
			TextMask shield = k == null ? null : SHIELD_CACHE.get(k);
			if (shield != null) {
				// The shield masks the value's toString text, and a null value reaches the shield
				// as null.
				stringBuilder.append(shield.mask(Objects.toString(v, null)));
			} else {
				stringBuilder.append(maskObject(v));
			}
			stringBuilder.append(",");
		});
		// 去掉最后一个逗号
		if (!map.isEmpty()) {
			// Drops the trailing comma left by the last entry; an empty map yields {}.
			stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "");
		}
		stringBuilder.append("}");
	}

}
