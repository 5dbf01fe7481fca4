/*
 * Checks StringSplitter against text built from delimited fields: splitByString on a single
 * string, splitFirstField on a record whose fields end before a tail separator, and splitTable and
 * splitTableFiltered on lines joined by CRLF. Most tests build their input with a StringBuffer
 * that puts the field separator only between fields, then compare each returned field with the
 * source array. The other tests pass null text or a null or empty separator and expect either an
 * IllegalArgumentException or the whole input back as a single element. The dispatcher a maps test
 * numbers 0 to 10 onto the private tests.
 */
package com.mirora.util;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.StringSplitter;

/**
 * The suppression covers the parseELm locals that are assigned inside try blocks and never read.
 */
@SuppressWarnings("unused")
public class CVSTextParserTest extends TestCase
{

    /**
     * 用于测试CVS格式的文件
     */

    public CVSTextParserTest()
    {
        // The count of 11 matches cases 0 to 10 in the switch below.
        super(11, "CVSTextParserTest");
    }

    public final void a(int testNumber) throws Throwable
    {
        switch (testNumber)
        {
            case 0:
                testSplitTrimmedSpaces();
                break;
            case 1:
                testSplitWithTwoSeparators();
                break;
            case 2:
                testRejectsNullTextWithSeparator();
                break;
            case 3:
                testRejectsNullText();
                break;
            case 4:
                testSplitSingleField();
                break;
            case 5:
                testRejectsEmptySeparator();
                break;
            case 6:
                testSplitNoDelimiter();
                break;
            case 7:
                testSplitWithSeparators();
                break;
            case 8:
                testNoSeparatorIsNotRecord();
                break;
            case 9:
                testSplitMultipleRecords();
                break;
            case 10:
                testSplitSingleRecord();
                break;
        }
    }

    private static void testSplitSingleRecord() throws AppException
    {
        // 初始化
        final String DELIMITOR = ",";
        final String[] records =
        { "c0", "c1", "c2", "c3" };
        StringBuffer recordsBuffer = new StringBuffer(1024);
        // The loop stops one short of the end so no separator trails the text, giving
        // "c0,c1,c2,c3" and an expected result of four fields.
        for (int i = 0; i < records.length - 1; i++)
        {
            recordsBuffer.append(records[i]);
            recordsBuffer.append(DELIMITOR);
        }
        recordsBuffer.append(records[records.length - 1]);
        final String record = recordsBuffer.toString();

        // 测试并断言
        String[] parseELm = StringSplitter.split(record, DELIMITOR);
        Assertion
                .a("解析单条记录的结果长度", records.length, parseELm.length);
        for (int i = 0; i < records.length; i++)
        {
            Assertion.a("解析单条记录的结果第" + i + "项", records[i],
                    parseELm[i]);
        }
    }

    private static void testSplitMultipleRecords() throws AppException
    {
        // 初始化
        final String DELIMITOR = ",";
        final String NEW_RECORDS_SEPRATOR = "\r\n";
        final String[][] records =
        { new String[]
        { "c00", "c01", "c02", "c03" }, new String[]
        { "c10", "c11", "c12" }, new String[0], new String[]
        { "c0" } };
        StringBuffer recordsBuffer = new StringBuffer(1024);
        for (int j = 0; j < records.length; j++)
        {
            int length = records[j].length;
            // When length is 0, length - 1 is -1, so this loop does not run and an empty record
            // adds nothing before its line break.
            for (int i = 0; i < length - 1; i++)
            {
                recordsBuffer.append(records[j][i]);
                recordsBuffer.append(DELIMITOR);
            }
            // Without this guard, the empty record would index position -1 and throw. The text
            // built here is "c00,c01,c02,c03\r\nc10,c11,c12\r\n\r\nc0\r\n".
            if (length > 0)
            {
                recordsBuffer.append(records[j][records[j].length - 1]);
            }
            recordsBuffer.append(NEW_RECORDS_SEPRATOR);
        }
        final String recordsString = recordsBuffer.toString();

        // 测试并断言
        int CHECK_REORDS_COUNT = 2;
        String[][] parseELm = StringSplitter.splitTable(recordsString,
                DELIMITOR, NEW_RECORDS_SEPRATOR);
        Assertion.a("解析单条记录的结果长度", CHECK_REORDS_COUNT,
                parseELm.length);
        for (int j = 0; j < CHECK_REORDS_COUNT; j++)
        {
            for (int i = 0; i < records[j].length; i++)
            {
                Assertion.a("解析第" + j + "条记录的结果第" + i + "项",
                        records[j][i], parseELm[j][i]);
            }
        }
    }

    private static void testNoSeparatorIsNotRecord() throws AppException
    {
        // The text contains neither "," nor "@", and splitFirstField must return an empty array
        // rather than a single field.
        final String record = "621s11";
        final String INTERN_SEPARATOR = ",";
        final String TAIL_SEPARATOR = "@";
        String[] parseELm = StringSplitter.splitFirstField(record,
                INTERN_SEPARATOR, TAIL_SEPARATOR);
        Assertion
                .a(
                        "如果文本中不含内部分隔符号，则认为该文本不是一条记录",
                        0, parseELm.length);
    }

    private static void testSplitWithSeparators() throws AppException
    {
        // 初始化
        final String INTERN_SEPARATOR = ",";
        final String TAIL_SEPARATOR = "@";
        final String NEW_RECORDS_SEPRATOR = "\r\n";
        final String[] tails =
        { "abcdefgh", "12345", "xyz", "" };
        final String[][] records =
        { new String[]
        { "c00", "c01", "c02", "c03" }, new String[]
        { "c10", "c11", "c12" }, new String[0], new String[]
        { "c0" } };
        StringBuffer recordsBuffer = new StringBuffer(1024);
        for (int j = 0; j < records.length; j++)
        {
            int length = records[j].length;
            for (int i = 0; i < length - 1; i++)
            {
                recordsBuffer.append(records[j][i]);
                recordsBuffer.append(INTERN_SEPARATOR);
            }
            if (length > 0)
            {
                recordsBuffer.append(records[j][records[j].length - 1]);
            }
            // Every line gets the tail separator even when its record or tail is empty, so the
            // third line is "@xyz" and the fourth is "c0@".
            recordsBuffer.append(TAIL_SEPARATOR);
            recordsBuffer.append(tails[j]);
            recordsBuffer.append(NEW_RECORDS_SEPRATOR);
        }
        final String recordsString = recordsBuffer.toString();

        // 测试并断言

        int CHECK_REORDS_COUNT = 2;
        // The argument order here is text, field separator, line separator, then tail separator.
        // The tail after "@" must not appear among the compared fields.
        String[][] parseELm = StringSplitter.splitTableFiltered(
                recordsString, INTERN_SEPARATOR, NEW_RECORDS_SEPRATOR,
                TAIL_SEPARATOR);
        // As in the unfiltered table test, only the first two lines are expected as rows.
        Assertion.a("解析单条记录的结果长度", CHECK_REORDS_COUNT,
                parseELm.length);
        for (int j = 0; j < CHECK_REORDS_COUNT; j++)
        {
            for (int i = 0; i < records[j].length; i++)
            {
                Assertion.a("解析第" + j + "条记录的结果第" + i + "项",
                        records[j][i], parseELm[j][i]);
            }
        }
    }

    private static void testSplitNoDelimiter() throws AppException
    {
        String source = "626526";
        String separator = null;
        String[] parseResult = StringSplitter.splitByString(source, separator);
        // A null separator must leave the source whole as one element, and the empty separator
        // below must do the same.
        Assertion.a(1, parseResult.length);
        Assertion.a(source, parseResult[0]);
        separator = "";
        parseResult = StringSplitter.splitByString(source, separator);
        Assertion.a(1, parseResult.length);
        Assertion.a(source, parseResult[0]);
    }

    private static void testRejectsEmptySeparator() throws AppException
    {
        final String TAIL_SEPARATOR = "@";
        final String INTERN_SEPARATOR = null;
        final String record = "654644";

        // 测试
        try
        {
            String[] parseELm = StringSplitter.splitFirstField(record,
                    INTERN_SEPARATOR, TAIL_SEPARATOR);
            // This line runs only if no IllegalArgumentException was thrown. Any other exception
            // type escapes the test method.
            Assertion.a("internSeperator不能为null！");
        }
        catch (IllegalArgumentException ex)
        {
            Assertion.a(true);
        }

        try
        {
            // Same check as above with an empty field separator instead of null.
            String[] parseELm = StringSplitter.splitFirstField(record, "",
                    TAIL_SEPARATOR);
            Assertion.a("internSeperator不能为空！");
        }
        catch (IllegalArgumentException ex)
        {
            Assertion.a(true);
        }
    }

    private static void testSplitSingleField() throws AppException
    {
        String seperator = ",";
        String fieldString = "abcde";
        String[] parseReuslt = StringSplitter.splitByString(fieldString,
                seperator);
        Assertion.a(1, parseReuslt.length);
        Assertion.a(fieldString, parseReuslt[0]);
    }

    private static void testRejectsNullText() throws AppException
    {
        String seperator = ",";
        String record = null;
        try
        {
            String[] parseELm = StringSplitter.splitByString(record,
                    seperator);
            Assertion.a("text不能为null!");
        }
        catch (IllegalArgumentException ex)
        {
            Assertion.a(true);
        }
    }

    private static void testRejectsNullTextWithSeparator()
            throws AppException
    {
        String intern_seperator = ",";
        String tail_Seperator = "@";
        String record = null;
        try
        {
            // Only the null text matters here. An IllegalArgumentException is the expected outcome
            // whatever separators are passed.
            String[] parseELm = StringSplitter.splitFirstField(record,
                    tail_Seperator, intern_seperator);
            Assertion.a("text为null时应当抛出异常！");
        }
        catch (IllegalArgumentException ex)
        {
            Assertion.a(true);
        }
    }

    private static void testSplitWithTwoSeparators() throws AppException
    {
        // 初始化
        final String INTERN_SEPARATOR = ",";
        final String TAIL_SEPARATOR = "@";
        final String tail = "abcdefgh";
        final String[] record =
        { "c0", "c1", "c2", "c3" };
        StringBuffer recordsBuffer = new StringBuffer(1024);
        int length = record.length;
        for (int i = 0; i < length - 1; i++)
        {
            recordsBuffer.append(record[i]);
            recordsBuffer.append(INTERN_SEPARATOR);
        }
        // The last field is appended without a trailing ",", then "@abcdefgh" follows.
        // splitFirstField must return exactly the four fields before "@".
        recordsBuffer.append(record[record.length - 1]);
        recordsBuffer.append(TAIL_SEPARATOR);
        recordsBuffer.append(tail);

        // 测试并断言
        final String recordsString = recordsBuffer.toString();
        String[] parseELm = StringSplitter.splitFirstField(recordsString,
                INTERN_SEPARATOR, TAIL_SEPARATOR);
        Assertion.a("解析单条记录的结果长度", record.length, parseELm.length);
        for (int i = 0; i < record.length; i++)
        {
            Assertion.a("解析单条记录的结果第" + i + "项", record[i],
                    parseELm[i]);
        }
    }

    private static void testSplitTrimmedSpaces() throws AppException
    {
        String record = " llfakf waokdw wfco fck ";
        String seperator = " ";
        String[] parseELm = StringSplitter.splitByString(record, seperator);
        // A leading and a trailing space each produce an empty field, so five spaces give six
        // parts, two of them empty.
        String[] expect =
        { "", "llfakf", "waokdw", "wfco", "fck", "" };
        Assertion.a("长度匹配", expect.length, parseELm.length);
        for (int i = 0; i < expect.length; i++)
        {
            Assertion.a("字符串匹配", parseELm[i], expect[i]);
        }

        seperator = "ll";
        String[] expect2 =
        { " ", "fakf waokdw wfco fck " };
        parseELm = StringSplitter.splitByString(record, seperator);
        Assertion.a("长度匹配", expect2.length, parseELm.length);
        for (int i = 0; i < expect2.length; i++)
        {
            Assertion.a("字符串匹配", parseELm[i], expect2[i]);
        }
    }

}
