/*
 * Builds a PDF file with iText. The constructor prepares the file, page size, writer, a
 * page-number footer and a CJK base font, and the add* methods queue paragraphs in order. Nothing
 * reaches the document until write opens it, adds each queued element and closes it, so margins
 * from setPageMargins belong before write.
 */
package com.tormerex.cloud.util;

import android.graphics.Color;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfBuilder {

	private List<Element> elements = new ArrayList<Element>();

	private Document document;

	private PdfWriter writer;
	
	private BaseFont baseFont;
	
	private Font font;

	/**
	 * @param file
	 *            保存路径
	 * @param pageSize
	 *            页面大小
	 */
	public PdfBuilder(File file, Rectangle pageSize) throws IOException, DocumentException {
		// 如果文件存在
		if (file.exists()) {
			// 删除文件
			file.delete();
		}
		// The file must have a parent path; any missing parent folders are created before the file
		// itself.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Rectangle rect = new Rectangle(pageSize);
		document = new Document(rect);
		file.createNewFile();
		writer = PdfWriter.getInstance(document, new FileOutputStream(file));
		// 图片按添加顺序排列
		writer.setStrictImageSequence(true);
		// The footer handler reads the font and baseFont fields, which are only set further down.
		// This works because pages end only during write, after the constructor has finished.
		writer.setPageEvent(new PdfPageEventHelper() {
			@Override
			public void onEndPage(PdfWriter writer, Document document) {
				super.onEndPage(writer, document);
				// 页脚居中显示页码
				String text = "第 " + writer.getPageNumber() + " 页";
				Phrase phrase = new Phrase(text, font);
				float len = baseFont.getWidthPoint(text, 10);
				// Footer x is (rightMargin + right + leftMargin - left - len) / 2 + 20. On a 595
				// pt page with 36 pt margins and a 30 pt label, that is (595 - 30) / 2 + 20 =
				// 302.5, and y sits 20 pt under the bottom margin.
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, phrase, (document.rightMargin() + document.right() + document.leftMargin()
						- document.left() - len) / 2.0f + 20, document.bottom() - 20, 0);
			}

		});
		// STSong-Light with UniGB-UCS2-H is a non-embedded Chinese font, so Chinese text such as
		// the footer label renders.
		baseFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
		font = createFont(10, Color.BLACK, Font.NORMAL);
	}
	
	public Font createFont(float size, int color, int style) {
		return new Font(baseFont, size, style, new BaseColor(color));
	}
	
	public Paragraph addParagraph(float startLeft) {
		Paragraph p = new Paragraph();
		p.setIndentationLeft(startLeft);
		elements.add(p);
		return p;
	}

	public Paragraph addParagraph(String content, Font font, float startLeft) {
		Paragraph p = new Paragraph(content, font);
		p.setIndentationLeft(startLeft);
		elements.add(p);
		return p;
	}

	public Paragraph addSpacedParagraph(String content, Font font, float startLeft, float spacingBefore, float spacingAfter) {
		Paragraph p = new Paragraph(content, font);
		p.setIndentationLeft(startLeft);
		p.setSpacingBefore(spacingBefore);
		p.setSpacingAfter(spacingAfter);
		elements.add(p);
		return p;
	}

	public Paragraph addLinkParagraph(String content, String name, Font font, float startLeft) {
		// 带锚点的段落
		Paragraph p = new Paragraph();
		// setAnchor turns the chunk into a link to the given name.
		Chunk chunk = new Chunk(content, font).setAnchor(name);
		p.add(chunk);
		p.setIndentationLeft(startLeft);
		elements.add(p);
		return p;
	}

	public void write() {
		document.open();
		// A failing element is reported and skipped, and the remaining elements are still added.
		for (Element e : elements) {
			try {
				document.add(e);
			} catch (DocumentException e1) {
				e1.printStackTrace();
			}
		}
		document.close();
	}

	/**
	 * 设置页边距和初始行距
	 */
	public void setPageMargins(float marginLeft, float marginRight, float marginTop, float marginBottom, float initialLeading) throws DocumentException {
		document.setMargins(marginLeft, marginRight, marginTop, marginBottom);
		writer.setInitialLeading(initialLeading);
	}

}
