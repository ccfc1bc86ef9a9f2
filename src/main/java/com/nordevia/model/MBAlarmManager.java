/*
 * Matches a free-text alarm request against a fixed list of phrase templates containing {…}
 * placeholders and extracts the placeholder values. getMatchinPatternFromExpression lowercases the
 * input and tries each template in order through getPlaceholdersAndValues. That method splits a
 * template into literals and placeholders with getPlaceHoldersAndSearchStrings, then finds the
 * literals in the text. The first template that yields a value table wins and carries that table
 * under its "placeholders" property. Progress messages go to standard output.
 */
package com.nordevia.model;

import java.util.Hashtable;
import java.util.Vector;

public class MBAlarmManager {
    private static final String LOG_TAG = "LOG";


    /**
     * Created on the first getInstance call and shared after that.
     */
    private static MBAlarmManager alarmManager = null;

    private MBAlarmManager() {
    }

    public static MBAlarmManager getInstance() {
        if (alarmManager == null) {
            alarmManager = new MBAlarmManager();
        }
        return alarmManager;
    }


    /**
     * Builds fresh template objects on every call, so the "placeholders" table set on a winner
     * never carries into later calls. Templates are tried in array order, the first match wins,
     * and null means none matched.
     */
    public MBAlarmPatternInfo getMatchinPatternFromExpression(String expression) {
        MBAlarmPatternInfo[] supportedPatterns = new MBAlarmPatternInfo[4];
        supportedPatterns[0] = new MBAlarmPatternInfo("PATTERN_EVERY_X_MINUTES", "Every {ALRM_TIME} minutes",
                true, MBAlarmPatternInfo.ALARM_REPEAT_FREQUENCY_ONE_TIME, null);
        supportedPatterns[1] = new MBAlarmPatternInfo("PATTERN_EVERY_X_HOURS", "Every {ALRM_TIME} hours",
                false, MBAlarmPatternInfo.ALARM_REPEAT_FREQUENCY_ONE_TIME, null);
        supportedPatterns[2] = new MBAlarmPatternInfo("PATTERN_EVERYDAY_AT_HH_MM_AM", "Everyday at {ALARM_TIME} am",
                true, MBAlarmPatternInfo.ALARM_REPEAT_FREQUENCY_DAILY, null);
        supportedPatterns[3] = new MBAlarmPatternInfo("PATTERN_EVERYDAY_AT_HH_MM_PM", "Everyday at {ALARM_TIME} pm",
                true, MBAlarmPatternInfo.ALARM_REPEAT_FREQUENCY_DAILY, null);
        MBAlarmPatternInfo matchingAlarmPatternInfo = null;
        // Both sides are lowercased, so matching ignores case and placeholder keys come out
        // lowercase, e.g. "{alrm_time}".
        String s = expression.toLowerCase();
        for (int i = 0; i < supportedPatterns.length; i++) {
            MBAlarmPatternInfo alarmPattInfo = supportedPatterns[i];
            String pattern = alarmPattInfo.getPattern();
            Hashtable placeHolders = MBAlarmManager.getPlaceholdersAndValues(pattern.toLowerCase(), s);
            out("Placeholder found :" + placeHolders);
            // Null means a literal was not found in the text; a non-null table, even an empty one,
            // counts as a match.
            if (placeHolders != null) {
                matchingAlarmPatternInfo = alarmPattInfo;
                matchingAlarmPatternInfo.setProperty("placeholders", placeHolders);
                break;
            }
        }

        if (matchingAlarmPatternInfo != null) {
            Hashtable placeHolders = (Hashtable) matchingAlarmPatternInfo.getProperty("placeholders");
            out("Placeholders :" + placeHolders);
            out("Found matching pattern with name :" + matchingAlarmPatternInfo.getName());

        } else {
            out("Sorry, am not able to understand your question");
        }


        return matchingAlarmPatternInfo;
    }


    /**
     * Both overloads print to standard output; the tagged one prefixes "tag:".
     */
    private static void out(String message) {
        System.out.println(message);
    }

    private static void out(String tag, String message) {
        System.out.println(tag + ":" + message);
    }

    /**
     * Each literal has to appear, and the one before a placeholder may appear anywhere in the
     * remaining text. A value runs to the next literal, or to the end when nothing follows the last
     * placeholder. Example: "every {alrm_time} minutes" against "every 15 minutes" gives
     * "{alrm_time}" -> "15".
     */
    public static Hashtable getPlaceholdersAndValues(String expression,
                                                     String evalTarget) {

        // The expression needs balanced braces, because an unclosed '{' makes this result null.
        Hashtable operDict = getPlaceHoldersAndSearchStrings(expression);
        out("Oper Dict :" + operDict);
        Hashtable keyValues = new Hashtable();
        Vector placeholders = (Vector) operDict.get("placeHolders");
        Vector searchStrings = (Vector) operDict.get("searchStrings");
        // With no placeholders or no literals the loop is skipped and an empty table is returned,
        // which callers treat as a match.
        if (placeholders.size() > 0 && searchStrings.size() > 0) {
            String operTarget = evalTarget;
            for (int i = 0; i < placeholders.size(); i++) {
                // Literal i is the text just before placeholder i, so the two lists are walked in
                // step.
                String firstSearchString = (String) searchStrings.elementAt(i);
                String placeHolderVal = null;
                out("First Search String :" + operTarget);
                int startIdx = operTarget.indexOf(firstSearchString);
                out(LOG_TAG, "firstSearchString :" + firstSearchString + " with startIdx :" + startIdx);
                int endIdx = operTarget.length();

                String secondString = null;
                if (i + 1 < searchStrings.size()) {
                    secondString = (String) searchStrings.elementAt(i + 1);
                    // An empty literal means two placeholders are adjacent; the value then ends at
                    // the length of the first space-separated token of the remaining text,
                    // measured from its start.
                    if (secondString.length() == 0) {
                        String[] splits = operTarget.split(" ");
                        if (splits.length > 0) {
                            endIdx = splits[0].length();
                        }
                    } else {
                        endIdx = operTarget.indexOf(secondString);
                    }
                } else {
                    out(LOG_TAG, "second string does not exist. considering start to end");
                }

                out(LOG_TAG, "secondString :" + secondString + " endIdx :" + endIdx);

                // If either literal is missing the template does not fit, and null is returned.
                if (startIdx > -1 && endIdx > -1) {
                    placeHolderVal = operTarget.substring(startIdx + firstSearchString.length(), endIdx);
                    // Dropping everything before the next literal makes later placeholders be read
                    // only from text after this value.
                    operTarget = operTarget.substring(endIdx, operTarget.length());
                    out(LOG_TAG, "Place holder value for " + placeholders.elementAt(i) + " is " + placeHolderVal);
                    out(LOG_TAG, "next Opertarget :" + operTarget);

                } else {
                    out(LOG_TAG, "Something wrong, start or end is -1");
                    return null;
                }
                keyValues.put(placeholders.elementAt(i), placeHolderVal);

            }
        }
        return keyValues;
    }

    /**
     * Splits the expression at each {...}; placeholders keep their braces. Example: "everyday at
     * {alarm_time} am" gives placeholders ["{alarm_time}"] and searchStrings ["everyday at ",
     * " am"]. A null or empty input gives two empty lists, and an unclosed '{' returns null.
     */
    private static Hashtable getPlaceHoldersAndSearchStrings(String expression) {
        Vector placeholders = new Vector();
        Vector searchStrings = new Vector();
        // A null or empty expression leaves both lists empty.
        if (expression != null && expression.length() > 0) {
            String operExp = expression;

            while (true) {
                int startIdx = operExp.indexOf('{');
                if (startIdx > -1) {
                    int endIdx = operExp.indexOf('}');
                    if (endIdx == -1) {
                        out(LOG_TAG, "Error: Expression incorrect, brackets do not match");
                        return null;
                    }
                    String placeholder = operExp.substring(startIdx, endIdx + 1);
                    placeholder = placeholder.trim();
                    placeholders.addElement(placeholder);
                    // The literal before a brace may be empty, for a leading placeholder or one
                    // that follows another directly.
                    String searchString = operExp.substring(0, startIdx);
                    searchStrings.addElement(searchString);

                    operExp = operExp.substring(endIdx + 1, operExp.length());
                } else {
                    break;
                }
            }
            // A trailing literal is kept only when non-empty, so a template ending in a
            // placeholder has equal counts and its last value runs to the end of the text.
            if (operExp.length() > 0) {
                searchStrings.addElement(operExp);
            }

        } else {
            out(LOG_TAG, "Error: inputs cannot be null");
        }

        Hashtable returnTable = new Hashtable();
        returnTable.put("placeHolders", placeholders);
        returnTable.put("searchStrings", searchStrings);
        return returnTable;
    }


    /**
     * Demo entry point that runs matching on one sample sentence and prints the trace.
     */
    public static void main(String[] args) {
        String sampleText1 = "Set an alarm at 8:30 pm everyday with message You got to do many things!";

        MBAlarmManager m = getInstance();
        m.getMatchinPatternFromExpression(sampleText1);
    }
}
