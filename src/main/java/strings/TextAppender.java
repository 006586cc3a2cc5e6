package strings;

import androidx.room.ext.Javapoet_extKt;

/**
 * 提供字符串前缀追加功能
 */
public final class TextAppender {

    /**
     * 向 StringBuilder 追加字符串并返回最终结果
     *
     * @param builder 字符串构建器实例
     * @param message 需要追加的字符串内容
     * @return 追加后的完整字符串
     */
    public static String appendPrefixed(StringBuilder builder, String message) {
        // Mutates the caller's builder. The result includes whatever the builder already held
        // before the prefix.
        builder.append(Javapoet_extKt.getL()).append(message);
        return builder.toString();
    }
}
