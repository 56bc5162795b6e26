/*
 * Parses '&'-coded text into one chat Component by cutting it into literal runs. Each run carries
 * the formats active when it was gathered, and flush appends a run and empties the buffer.
 */
package com.caltevik.donutantiesp.lang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Kody '&' na Component. Kolor zeruje wczesniejsze formatowanie (jak w starym czacie), &r zeruje wszystko.
 */
public final class Colors {

    private Colors() {
    }

    public static Component parse(String text) {
        MutableComponent out = Component.empty();
        List<ChatFormatting> style = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // A '&' in the last position, or one followed by a character that names no formatting,
            // stays plain text, so "&zA" comes out as "&zA".
            ChatFormatting code = text.charAt(i) == '&' && i + 1 < text.length()
                    ? ChatFormatting.getByCode(text.charAt(i + 1)) : null;
            if (code == null) {
                part.append(text.charAt(i));
                continue;
            }
            // Pending text is emitted with the old style before this code changes it.
            flush(out, part, style);
            // A colour or &r starts a fresh style while formats stack: "&l&cX" gives red X without
            // bold, but "&c&lX" is red and bold.
            if (code.isColor() || code == ChatFormatting.RESET) {
                style.clear();
            }
            if (code != ChatFormatting.RESET) {
                style.add(code);
            }
            // Skips the code letter so it is not appended as text.
            i++;
        }
        flush(out, part, style);
        return out;
    }

    private static void flush(MutableComponent out, StringBuilder part, List<ChatFormatting> style) {
        if (part.length() > 0) {
            out.append(Component.literal(part.toString()).withStyle(style.toArray(new ChatFormatting[0])));
            part.setLength(0);
        }
    }
}
