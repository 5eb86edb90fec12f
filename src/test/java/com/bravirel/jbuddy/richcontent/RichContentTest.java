package com.bravirel.jbuddy.richcontent;

import static org.junit.Assert.*;

import java.io.UnsupportedEncodingException;
import java.util.List;
import org.junit.Test;

public class RichContentTest {

    private static TextRun run(RichContent content, int i) {
        return (TextRun) content.getRuns().get(i);
    }

    private static RichContent sample() {
        return new RichContent().setBold(true).append("hi").setBold(false).setColor(0xff0000)
                .setFont("Serif").setFontSize(12).append("there").resetAttributes().setUrl("http://127.0.0.1/").append("link");
    }

    @Test
    public void r1BuildAndInspect() {
        RichContent content = new RichContent().setItalic(true).append("a").append("b").setItalic(false).append("c");
        assertEquals(2, content.getRuns().size());
        assertEquals("ab", run(content, 0).getText());
        assertTrue(run(content, 0).isItalic());
        assertEquals("abc", content.toString());
        assertEquals(3, content.length());
        RichContent styled = new RichContent().setColor(0x0000ff).setUnderline(true);
        styled.append(new RichContent().setColor(0x00ff00).append("x").resetAttributes().append("y"));
        assertEquals(0x00ff00, run(styled, 0).getColor());
        assertEquals(0x0000ff, run(styled, 1).getColor());
        assertTrue(run(styled, 1).isUnderline());
        RichContent copy = (RichContent) content.clone();
        assertEquals(content, copy);
        assertFalse(content.equals(styled));
        assertTrue(content.clear().isEmpty());
        assertFalse(copy.isEmpty());
        RichContent base = new RichContent().setBold(true).append("one");
        copy = (RichContent) base.clone();
        base.append(" two");
        assertEquals("one", copy.toString());
        assertEquals(base, copy.append(" two"));
    }

    @Test
    public void r2XmlRoundTrip() throws Exception {
        RichContent content = sample().setBackgroundColor(0x123456).setSubscript(true).append("<&\r\n>");
        String xml = content.toXml();
        RichContent back = new RichContent();
        back.parseXml(xml);
        assertEquals(content, back);
        assertEquals(xml, back.toXml());
        try {
            new RichContent().parseXml("<richcontent><b>open</richcontent>");
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void r3HtmlInAndOut() throws Exception {
        RichContent content = HtmlTextParser.getInstance().parseString("<b>hi</b> <font color=\"#ff0000\" face=\"Serif\" size=\"4\">there</font><br><a href=\"http://127.0.0.1/\">link</a>");
        // the escapes that keep whitespace are hidden: the space between the tags is lost
        assertEquals("hithere\nlink", content.toString());
        assertTrue(run(content, 0).isBold());
        assertEquals(0xff0000, run(content, 1).getColor());
        assertEquals(14, run(content, 1).getFontSize());
        assertEquals("http://127.0.0.1/", run(content, 3).getUrl());
        String html = RichContentSerializer.getInstance().serialize(content);
        assertEquals("<b>hi</b><font color=\"#ff0000\" face=\"Serif\" size=\"4\">there</font><br><a href=\"http://127.0.0.1/\">link</a>", html);
        assertEquals(content, HtmlTextParser.getInstance().parseString(html));
        html = RichContentSerializer.getInstance().serialize(new RichContent().append("don't"));
        assertEquals("don't", HtmlTextParser.getInstance().parseString(html).toString());
    }

    @Test
    public void r4HtmlWithCodes() throws Exception {
        RichContent content = HtmlContentTokenizer.getInstance().parseString("<b>a\u001b[31mred</b><font color=\"#00ff00\">x</font>");
        assertEquals("aredx", content.toString());
        assertTrue(run(content, 1).isBold());
        assertEquals(0xff0000, run(content, 1).getColor());
        assertFalse(run(content, 2).isBold());
        assertEquals(0x00ff00, run(content, 2).getColor());
    }

    @Test
    public void r5EscapeCodes() throws Exception {
        RichContent content = FormatTokenizer.getInstance().parseString("plain\u001b[1mbold\u001b[#00ff00mgreen\u001b[x1mnot\u001b[4mu");
        assertEquals(5, content.getRuns().size());
        assertTrue(run(content, 1).isBold());
        assertEquals(0x00ff00, run(content, 2).getColor());
        assertFalse(run(content, 3).isBold());
        assertTrue(run(content, 4).isUnderline());
    }

    @Test
    public void r6IrcCodes() throws Exception {
        RichContent content = FormatCodeParser.getInstance().parseString("a\u0002b\u0002c\u001fu\u001f");
        assertTrue(run(content, 1).isBold());
        assertTrue(run(content, 3).isUnderline());
        assertEquals("a\u0002b\u0002c\u001fu", ElementWriter.getInstance().render(content));
        assertEquals("a\u0002b\u0002c\u001fu", CodeWriter.getInstance().render(content));
        // the colour palette is hidden: a colour code has no colour to map to
        try {
            FormatCodeParser.getInstance().parseString("\u00034red");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        assertEquals("x\u0003y", ElementWriter.getInstance().render(new RichContent().setColor(1).append("x").setColor(-1).append("y")));
    }

    @Test
    public void r7Rtf() throws Exception {
        RichContent content = RtfTokenizer.getInstance().parseString("{\\rtf1{\\b bold}\\i it\\i0\\par x\\{y\\}\\ul u}");
        assertEquals("boldit\nx{y}u", content.toString());
        assertTrue(run(content, 0).isBold());
        assertFalse(run(content, 1).isBold());
        assertTrue(run(content, 1).isItalic());
        assertTrue(run(content, 3).isUnderline());
        assertEquals("a", RtfTokenizer.getInstance().parseString("{\\rtf1 a} ").toString());
        // the default code page is hidden, so an escaped byte has no charset
        try {
            RtfTokenizer.getInstance().parseString("{\\rtf1 caf\\'e9}");
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
    }

    @Test
    public void r8RichContentToRtf() {
        String rtf = RtfEncoding.getInstance().render(new RichContent().append("a{b}\\").setBold(true).append("c\u00e9"));
        // the control words are hidden: only the structure and the text remain
        assertTrue(rtf.startsWith("{"));
        assertTrue(rtf.endsWith("}"));
        assertTrue(rtf.contains("a\\{b\\}\\\\"));
        assertTrue(rtf.contains("c\u00e9"));
    }

    @Test
    public void r9SharedStyle() {
        RichContent content = new RichContent().setBold(true).setFont("Mono").append("one\r\n").setColor(0xff).append("two");
        StateWriter state = StateWriter.getInstance();
        // the line break written is hidden
        assertEquals("onetwo", state.render(content));
        assertTrue(FormatState.isBold(state.getState()));
        assertEquals("Mono", FormatState.getFontName(state.getState()));
        assertEquals(-1, FormatState.getForeground(state.getState()));
        RichContentWriter2 settings = RichContentWriter2.getInstance();
        assertEquals("onetwo", settings.render(content));
        assertTrue(FormatState.isBold(settings.getSettings()));
        assertFalse(FormatState.isItalic(settings.getSettings()));
    }

    @Test
    public void r10PlainText() throws Exception {
        RichContent content = DefaultXmlCodec.getInstance().parseString("just <b>text</b>");
        assertEquals(1, content.getRuns().size());
        assertEquals("just <b>text</b>", new RichContentWriter().render(content));
    }

    @Test
    public void renderingLeavesTheContentAlone() {
        RichContent bold = new RichContent().setBold(true).append("b");
        RichContentWriter writer = new RichContentWriter();
        writer.render(bold);
        writer.render(new RichContent().append("plain"));
        assertTrue(run(bold, 0).isBold());
    }

    @Test
    public void r11TokenStream() {
        RichContentTokenizer tokens = new RichContentTokenizer(sample());
        StringBuffer seen = new StringBuffer();
        while (tokens.hasMoreTokens()) {
            int token = tokens.nextToken();
            seen.append(RichContentTokenizer.getTokenName(token)).append(token == 101 ? "=" + tokens.getText() : "").append(' ');
            if (token == 305 && tokens.getUrl().length() > 0) {
                assertEquals(-1, tokens.getColor());
            }
        }
        assertEquals("bold text=hi bold color font size text=there color font size url text=link ", seen.toString());
    }

    @Test
    public void r12SlashEscapedMarkup() throws Exception {
        RichContent content = SlashEscapeParser.getInstance().parseString("<b>bold</b><font color=\"#00ff00\" face=\"Mono\">green</font>");
        List runs = content.getRuns();
        assertEquals(2, runs.size());
        assertTrue(run(content, 0).isBold());
        assertEquals(0x00ff00, run(content, 1).getColor());
        assertEquals("Mono", run(content, 1).getFontName());
        // the text that replaces a leading slash is hidden
        assertEquals("x", SlashEscapeParser.getInstance().parseString("/x").toString());
        assertTrue(SlashEscapeParser.getInstance().parseString("").isEmpty());
    }
}
