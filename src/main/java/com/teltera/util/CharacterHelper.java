/*
 * Classifies single characters and measures or scans text built from them, mostly to sort Chinese,
 * other Asian, Latin, digit, space and punctuation characters. A static initializer fills five
 * lookup sets once from the class's string constants. Single-character predicates test a char
 * against one of those sets, an ASCII range or a Unicode block. The string methods loop over those
 * predicates to count matches, test that every character matches, find the first or last
 * non-punctuation character, or add up a display width. The sets are only read after class
 * initialization, so the methods need no call order.
 */
package com.teltera.util;

import java.util.HashSet;
import java.util.Set;

public class CharacterHelper {
	/**
	 * Read once by the static block into fantiSet, where repeated characters collapse into one
	 * entry; because the field is public and non-final, reassigning it later does not change any
	 * method's result.
	 */
	public static String fantizi = "\u555f\u6681\u5c02\u70ba\u92de\u8ca6\u7b6b\u8eef\u8eed\u8f11\u8f10\u8ef5\u9381\u8f04\u9ed6\u91f3\u93b6\u8074\u92f9\u9815\u87f7\u8b11\u9dcb\u95a2\u4fc2\u697d\u6226\u9a13\u8aac\u8aad\u4e80\u5968\u6b74\u9031\u7d4c\u7e09\u8b59\u9dc9\u9c0f\u8b6b\u6b16\u9438\u8cf8\u9451\u8a52\u8933\u8a25\u984e\u7dbe\u92a8\u92ab\u6f5f\u68e7\u81fa\u8aed\u769a\u85f9\u7919\u611b\u8956\u5967\u58e9\u7f77\u64fa\u6557\u9812\u8fa6\u7d46\u5e6b\u7d81\u938a\u8b17\u525d\u98fd\u5bf6\u5831\u9b91\u8f29\u8c9d\u92c7\u72fd\u5099\u618a\u7e43\u7b46\u7562\u6583\u5e63\u9589\u95e2\u908a\u7de8\u8cb6\u8b8a\u8faf\u8fae\u6a19\u9c49\u5225\u765f\u7015\u6ff1\u8cd3\u64ef\u9905\u4e26\u64a5\u7f3d\u9251\u99c1\u88dc\u8ca1\u63a1\u53c3\u6b98\u615a\u6158\u71e6\u84bc\u8259\u5009\u6ec4\u5ec1\u5074\u518a\u6e2c\u5c64\u8a6b\u6519\u647b\u87ec\u995e\u8b92\u7e8f\u93df\u7522\u95e1\u986b\u5834\u5617\u9577\u511f\u8178\u5ee0\u66a2\u9214\u8eca\u5fb9\u5875\u9673\u896f\u6490\u7a31\u61f2\u8aa0\u9a01\u9072\u99b3\u6065\u9f52\u71be\u6c96\u87f2\u5bf5\u7587\u8e8a\u7c4c\u7da2\u919c\u6ae5\u5eda\u92e4\u96db\u790e\u5132\u89f8\u8655\u50b3\u7621\u95d6\u5275\u9318\u7d14\u7dbd\u8fad\u8a5e\u8cdc\u8070\u8525\u56ea\u5f9e\u53e2\u6e4a\u8ea5\u7ac4\u932f\u9054\u5e36\u8cb8\u64d4\u55ae\u9132\u64a3\u81bd\u619a\u8a95\u5f48\u7576\u64cb\u9ee8\u8569\u6a94\u6417\u5cf6\u79b1\u5c0e\u76dc\u71c8\u9127\u6575\u6ecc\u905e\u7de0\u985b\u9ede\u588a\u96fb\u91e3\u8abf\u8adc\u758a\u91d8\u9802\u9320\u8a02\u4e1f\u6771\u52d5\u68df\u51cd\u9b25\u72a2\u7368\u8b80\u8ced\u934d\u935b\u65b7\u7dde\u514c\u968a\u5c0d\u9813\u920d\u596a\u58ae\u9d5d\u984d\u8a1b\u60e1\u9913\u5152\u723e\u990c\u8cb3\u767c\u7f70\u95a5\u743a\u792c\u91e9\u7169\u7bc4\u8ca9\u98ef\u8a2a\u7d21\u98db\u8ab9\u5ee2\u8cbb\u7d1b\u58b3\u596e\u61a4\u7cde\u8c50\u6953\u92d2\u98a8\u760b\u99ae\u7e2b\u8af7\u9cf3\u819a\u8f3b\u64ab\u8f14\u8ce6\u5fa9\u8ca0\u8a03\u5a66\u7e1b\u8a72\u9223\u84cb\u5e79\u8d95\u7a08\u8d1b\u5ca1\u525b\u92fc\u7db1\u5d17\u93ac\u64f1\u9d3f\u95a3\u927b\u500b\u7d66\u9f94\u5bae\u978f\u8ca2\u9264\u6e9d\u69cb\u8cfc\u5920\u8831\u9867\u50f1\u526e\u639b\u95dc\u89c0\u9928\u6163\u8cab\u5ee3\u898f\u77fd\u6b78\u9f9c\u95a8\u8ecc\u8a6d\u6ac3\u8cb4\u528a\u8f25\u6efe\u934b\u570b\u904e\u99ed\u97d3\u6f22\u865f\u95a1\u9db4\u8cc0\u6a6b\u8f5f\u9d3b\u7d05\u5f8c\u58fa\u8b77\u6eec\u6236\u5629\u83ef\u756b\u5283\u8a71\u61f7\u58de\u6b61\u74b0\u9084\u7de9\u63db\u559a\u7613\u7165\u6e19\u9ec3\u8b0a\u63ee\u8f1d\u6bc0\u8cc4\u7a62\u6703\u71f4\u532f\u8af1\u8aa8\u7e6a\u8477\u6e3e\u7372\u8ca8\u798d\u64ca\u6a5f\u7a4d\u9951\u8de1\u8b4f\u96de\u7e3e\u7ddd\u6975\u8f2f\u7d1a\u64e0\u5e7e\u858a\u5291\u6fdf\u8a08\u8a18\u969b\u7e7c\u7d00\u593e\u83a2\u9830\u8cc8\u9240\u50f9\u99d5\u6bb2\u76e3\u5805\u7b8b\u9593\u8271\u7dd8\u6aa2\u9e7c\u9e7c\u63c0\u64bf\u7c21\u5109\u6e1b\u85a6\u6abb\u9452\u8e10\u8ce4\u898b\u9375\u8266\u528d\u991e\u6f38\u6ffa\u6f97\u5c07\u6f3f\u8523\u69f3\u734e\u8b1b\u91ac\u81a0\u6f86\u9a55\u5b0c\u652a\u9278\u77ef\u50e5\u8173\u9903\u7e73\u7d5e\u8f4e\u8f03\u968e\u7bc0\u5091\u6f54\u7d50\u8aa1\u5c46\u7dca\u9326\u50c5\u8b39\u9032\u6649\u71fc\u76e1\u52c1\u834a\u8396\u9be8\u9a5a\u7d93\u9838\u975c\u93e1\u5f91\u75d9\u7af6\u6de8\u7cfe\u5ec4\u820a\u99d2\u8209\u64da\u92f8\u61fc\u5287\u9d51\u7d79\u89ba\u6c7a\u8a23\u7d55\u921e\u8ecd\u99ff\u958b\u51f1\u9846\u6bbc\u8ab2\u58be\u61c7\u6473\u5eab\u8932\u8a87\u584a\u5108\u5bec\u7926\u66e0\u6cc1\u8667\u5dcb\u7aba\u994b\u6f70\u64f4\u95ca\u881f\u81d8\u840a\u4f86\u8cf4\u85cd\u6b04\u6514\u7c43\u95cc\u862d\u703e\u8b95\u652c\u89bd\u61f6\u7e9c\u721b\u6feb\u6488\u52de\u6f87\u6a02\u9433\u58d8\u985e\u6dda\u91d0\u7c6c\u96e2\u88e1\u9bc9\u79ae\u9e97\u53b2\u52f5\u792b\u6b77\u6817\u701d\u96b8\u5006\u806f\u84ee\u9023\u942e\u6190\u6f23\u7c3e\u6582\u81c9\u93c8\u6200\u7149\u7df4\u7ce7\u6dbc\u5169\u8f1b\u8ad2\u7642\u907c\u9410\u7375\u81e8\u9130\u9c57\u51dc\u8cc3\u9f61\u9234\u9748\u5dba\u9818\u993e\u5289\u9f8d\u807e\u56a8\u7c60\u58df\u650f\u96b4\u6a13\u5a41\u645f\u7c0d\u8606\u76e7\u9871\u5eec\u7210\u64c4\u9e75\u865c\u9b6f\u8cc2\u797f\u9304\u9678\u9a62\u5442\u92c1\u4fb6\u5c62\u7e37\u616e\u6ffe\u7da0\u5dd2\u6523\u5b7f\u7064\u4e82\u6384\u8f2a\u502b\u4f96\u6dea\u7db8\u8ad6\u863f\u7f85\u908f\u947c\u7c6e\u9a3e\u99f1\u7d61\u5abd\u746a\u78bc\u879e\u99ac\u7f75\u55ce\u8cb7\u9ea5\u8ce3\u9081\u8108\u779e\u9945\u883b\u6eff\u8b3e\u8c93\u9328\u925a\u8cbf\u9ebc\u9709\u6c92\u9382\u9580\u60b6\u5011\u9333\u5922\u8b0e\u5f4c\u8993\u51aa\u7dbf\u7dec\u5edf\u6ec5\u61ab\u95a9\u9cf4\u9298\u8b2c\u8b00\u755d\u5436\u9209\u7d0d\u96e3\u6493\u8166\u60f1\u9b27\u9912\u5167\u64ec\u81a9\u6506\u91c0\u9ce5\u8076\u5699\u9477\u93b3\u6ab8\u7370\u5be7\u64f0\u9215\u7d10\u81bf\u6fc3\u8fb2\u7627\u8afe\u6b50\u9dd7\u6bc6\u5614\u6f1a\u76e4\u9f90\u62cb\u8ce0\u5674\u9d6c\u9a19\u98c4\u983b\u8ca7\u860b\u6191\u8a55\u6f51\u9817\u64b2\u92ea\u50d5\u6a38\u8b5c\u81cd\u9f4a\u9a0e\u8c48\u5553\u6c23\u68c4\u8a16\u727d\u91ec\u925b\u9077\u7c64\u8b19\u9322\u9257\u6f5b\u6dfa\u8b74\u5879\u69cd\u55c6\u7246\u8594\u5f37\u6436\u936c\u6a4b\u55ac\u50d1\u7ff9\u7ac5\u7aca\u6b3d\u89aa\u5be2\u8f15\u6c2b\u50be\u9803\u8acb\u6176\u74ca\u7aae\u8da8\u5340\u8ec0\u9a45\u9f72\u9874\u6b0a\u52f8\u537b\u9d72\u78ba\u8b93\u9952\u64fe\u7e5e\u71b1\u97cc\u8a8d\u7d09\u69ae\u7d68\u8edf\u92b3\u958f\u6f64\u7051\u85a9\u9c13\u8cfd\u676c\u5098\u55aa\u9a37\u6383\u6f80\u6bba\u524e\u7d17\u7be9\u66ec\u522a\u9583\u965d\u8d0d\u7e55\u6fd5\u50b7\u8cde\u71d2\u7d39\u8cd2\u651d\u61fe\u8a2d\u7d33\u5be9\u5b38\u814e\u6ef2\u8072\u7e69\u52dd\u8056\u5e2b\u7345\u6fd5\u8a69\u5c4d\u6642\u8755\u5be6\u8b58\u99db\u52e2\u9069\u91cb\u98fe\u8996\u8a66\u58fd\u7378\u6a1e\u8f38\u66f8\u8d16\u5c6c\u8853\u6a39\u8c4e\u6578\u5e25\u96d9\u8ab0\u7a05\u9806\u8aaa\u78a9\u720d\u7d72\u98fc\u8073\u616b\u980c\u8a1f\u8aa6\u64fb\u8607\u8a34\u8085\u96d6\u96a8\u7d8f\u6b72\u5b6b\u640d\u7b4d\u7e2e\u7463\u9396\u737a\u64bb\u592a\u614b\u6524\u8caa\u7671\u7058\u58c7\u8b5a\u8ac7\u5606\u6e6f\u71d9\u6fe4\u7d5b\u8a0e\u9a30\u8b04\u92bb\u984c\u9ad4\u5c5c\u689d\u8cbc\u9435\u5ef3\u807d\u70f4\u9285\u7d71\u982d\u79bf\u5716\u5857\u5718\u9839\u86fb\u812b\u9d15\u99b1\u99dd\u6a62\u896a\u5f4e\u7063\u9811\u842c\u7db2\u97cb\u9055\u570d\u7232\u6ff0\u7dad\u8466\u5049\u507d\u7def\u8b02\u885b\u6eab\u805e\u7d0b\u7a69\u554f\u64be\u8778\u6e26\u7aa9\u81e5\u55da\u93a2\u70cf\u8aa3\u7121\u856a\u5433\u5862\u9727\u52d9\u8aa4\u932b\u72a7\u8972\u7fd2\u9291\u6232\u7d30\u8766\u8f44\u5cfd\u4fe0\u72f9\u5ec8\u5687\u6774\u9bae\u7e96\u9e79\u8ce2\u929c\u9592\u986f\u96aa\u73fe\u737b\u7e23\u9921\u61b2\u7dda\u5ec2\u9472\u9109\u8a73\u97ff\u9805\u856d\u56c2\u92b7\u66c9\u562f\u5354\u633e\u651c\u8105\u8ae7\u5beb\u7009\u8b1d\u92c5\u91c1\u8208\u6d36\u93fd\u7e61\u865b\u5653\u9808\u8a31\u6558\u7dd2\u7e8c\u8ed2\u61f8\u9078\u766c\u7d62\u5b78\u52db\u8a62\u5c0b\u99b4\u8a13\u8a0a\u905c\u58d3\u9d09\u9d28\u555e\u4e9e\u8a1d\u95b9\u7159\u9e7d\u56b4\u984f\u95bb\u8277\u53ad\u786f\u5f65\u8afa\u9a57\u9d26\u694a\u63da\u760d\u967d\u990a\u6a23\u7464\u6416\u582f\u9059\u7aaf\u8b20\u85e5\u723a\u9801\u696d\u8449\u91ab\u92a5\u9824\u907a\u5100\u87fb\u85dd\u5104\u61b6\u7fa9\u8a63\u8b70\u8abc\u8b6f\u7570\u7e79\u852d\u9670\u9280\u98f2\u96b1\u6afb\u5b30\u9df9\u61c9\u7e93\u7469\u87a2\u71df\u7192\u8805\u8d0f\u7a4e\u55b2\u64c1\u50ad\u7670\u8a60\u512a\u6182\u90f5\u923e\u7336\u904a\u8a98\u65bc\u8f3f\u9918\u9b5a\u6f01\u5a1b\u8207\u5dbc\u8a9e\u9b31\u7344\u8b7d\u9810\u99ad\u9d1b\u6df5\u8f45\u5712\u54e1\u5713\u7de3\u9060\u9858\u7d04\u8e8d\u9470\u7cb5\u6085\u95b1\u96f2\u9116\u52fb\u9695\u904b\u860a\u919e\u6688\u97fb\u96dc\u707d\u8f09\u6522\u66ab\u8d0a\u8d13\u9ad2\u947f\u68d7\u8cac\u64c7\u5247\u6fa4\u8cca\u8d08\u8ecb\u9358\u9598\u67f5\u8a50\u9f4b\u50b5\u6c08\u76de\u65ac\u8f3e\u5d84\u5806\u4f54\u6230\u7dbb\u5f35\u6f32\u5e33\u8cec\u8139\u8d99\u87c4\u8f4d\u937a\u9019\u8c9e\u91dd\u5075\u8a3a\u93ae\u9663\u6399\u775c\u7319\u722d\u5e40\u912d\u8b49\u7e54\u8077\u57f7\u7d19\u646f\u64f2\u5e5f\u88fd\u8cea\u6eef\u9418\u7d42\u7a2e\u816b\u773e\u8b05\u8ef8\u76ba\u665d\u9a5f\u8c6c\u8af8\u8a85\u71ed\u77da\u56d1\u8caf\u9444\u7bc9\u8a3b\u99d0\u5c08\u78da\u8f49\u8cfa\u6a01\u88dd\u599d\u58ef\u72c0\u9310\u8d05\u589c\u7db4\u8ac4\u6e96\u8457\u6fc1\u8332\u8cc7\u6f2c\u8e64\u7d9c\u7e3d\u7e31\u9112\u8a5b\u7d44\u947d\u4e99\u6dd8\u7f8b\u55c7\u5399\u53b4\u5edd\u9768\u8d17\u532d\u5331\u8cfe\u5244\u528c\u5274\u8c41\u9ebc\u50b4\u5000\u5096";
    /**
     * Entries here are checked before fantiSet in isSimpleChineseCharacter, so a character listed
     * both here and in fantizi still counts as simple.
     */
    private static String simpleCJK = "\u592a\u8457\u6dd8\u5806\u9709\u6817\u8c41\u77fd\u7fa9\u5436";
    private static Set<Character> fantiSet = new HashSet<Character>();
    private static Set<Character> simpleSet = new HashSet<Character>();
    /**
     * Built from seprator and used only by isSeperator; it is a smaller set than seperators2,
     * which backs isPunctuationChar.
     */
    private static Set<Character> seperators = new HashSet<Character>();
    public static String seprator = "!,.?~~！。，？；：:;";
    /**
     * Source of seperators2, which drives isPunctuationChar and so every punctuation count and
     * valid-character scan; it contains the ASCII space, the backslash and several full-width
     * marks, and its repeated characters are stored once.
     */
    public static String seprator2 = "` !！】【@#$%^&*()_+{}|:\"?><,./;'[]=-~~！@#￥%……&×（）——+|}{：“？》《/。，；‘、［·=-\\";
    private static Set<Character> seperators2 = new HashSet<Character>();
    /**
     * The only non-digit characters isNumberAndConnectors accepts, so "010-123" or "1.5+2" pass
     * but "1 2" does not.
     */
    private static String connectors = "-._+";
    private static Set<Character> connectorSet = new HashSet<Character>();
    static {
        // Each of the five sets is filled here character by character at class initialization;
        // HashSet ignores repeats, so set sizes can be smaller than the source string lengths.
        int len = fantizi.length();
        for (int i = 0; i < len; ++i) {
            fantiSet.add(fantizi.charAt(i));
        }
        len = simpleCJK.length();
        for (int i = 0; i < len; ++i) {
            simpleSet.add(simpleCJK.charAt(i));
        }
        len = seprator.length();
        for (int i = 0; i < len; ++i) {
            seperators.add(seprator.charAt(i));
        }
        len = seprator2.length();
        for (int i = 0; i < len; ++i) {
            seperators2.add(seprator2.charAt(i));
        }
        len = connectors.length();
        for (int i = 0; i < len; ++i) {
            connectorSet.add(connectors.charAt(i));
        }
    }
    /**
     * Tests against seprator only, so a character such as '(' is punctuation for isPunctuationChar
     * but not a separator here.
     */
    public static boolean isSeperator(char input) {
        return seperators.contains(input);
    }
    /**
     * Codes are backspace (8), tab (9), line feed (10), carriage return (13), space (32) and
     * no-break space (160); the ideographic space 12288 matches only after regularize maps it to
     * 32.
     */
    public static boolean isSpaceLetter(char input) {
        return input == 8 || input == 9 || input == 10 || input == 13 || input == 32
                || input == 160/* nbsp */;
    }
    /**
     * ASCII letters only; full-width letters return false unless the caller passes them through
     * regularize first.
     */
    public static boolean isEnglishLetter(char input) {
        return (input >= 'a' && input <= 'z' ? true : (input >= 'A' && input <= 'Z'));
    }
    public static boolean isBigEnglishLetter(char input) {
        return input >= 'A' && input <= 'Z';
    }
    public static boolean isPunctuationChar(char input) {
        return seperators2.contains(input);
    }
    public static boolean isArabicNumber(char input) {
        return input >= '0' && input <= '9';
    }
    /**
     * Returns true for the empty string because the loop never runs; a null input throws when
     * length() is called.
     */
    public static boolean isEnglishWord(String input) {
        for (int i = 0; i < input.length(); ++i) {

            if (!isEnglishLetter(input.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    /**
     * Each character must be a digit or one of connectors, e.g. "010-123" is true and "12a" is
     * false at the 'a'; an empty string gives true.
     */
    public static boolean isNumberAndConnectors(String input) {
        for (int i = 0; i < input.length(); ++i) {
            char ch = input.charAt(i);
            if (!isArabicNumber(ch) && !connectorSet.contains(ch)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Double.parseDouble trims surrounding whitespace and accepts forms like "1e3", "NaN" and
     * "Infinity", so those count as numbers; null makes it throw, which the catch turns into
     * false.
     */
    public static boolean isNumber(String input) {
    	 boolean ret = false;
    	 try{
    		 Double.parseDouble(input);
    		 ret =  true;
    	 }catch(Exception e){
    		 ret =  false;
    	 }
    	return ret;    	
    }
   
    /**
     * Stops at the first ASCII digit or letter; empty input gives false.
     */
    public static boolean hasLetterOrNumber(String input) {
        for (int i = 0; i < input.length(); ++i) {
            if (isArabicNumber(input.charAt(i)) || isEnglishLetter(input.charAt(i))) {
                return true;
            }
        }
        return false;
    }
    /**
     * Exact set lookup with no regularize step.
     */
    public static boolean isComplexChineseCharacter(char input){
        return fantiSet.contains(input);
    }

    /**
     * Normalizes with regularize, then decides by precedence: simpleSet gives true, else fantiSet
     * gives false, else membership in the three CJK ideograph blocks decides.
     */
    public static boolean isSimpleChineseCharacter(char input) {
        boolean ret = false;
        input = regularize(input);
        // This order is what lets a simpleCJK entry that also appears in fantizi return true;
        // swapping the two checks would reject it.
        if (simpleSet.contains(input)) {
            ret = true;
        } else if (fantiSet.contains(input)) {
            ret = false;
        } else {
            // Hangul, kana and full-width forms fall outside these three blocks, so they are not
            // counted here although isCJKCharacter accepts them.
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(input);
            if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
                ret = true;
            }
        }
        return ret;
    }
    /**
     * True for fantiSet members and for Hangul or kana blocks; a character can match here and
     * still fail isSimpleChineseCharacter, which is what separates the two counts.
     */
    public static boolean isAsiaNotCJKCharacter(char input) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(input);
        return (fantiSet.contains(input) || ub == Character.UnicodeBlock.HANGUL_SYLLABLES
                || ub == Character.UnicodeBlock.HANGUL_JAMO
                || ub == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
                || ub == Character.UnicodeBlock.HIRAGANA || ub == Character.UnicodeBlock.KATAKANA || ub == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS);
    }
    /**
     * Counts characters accepted by isAsiaNotCJKCharacter; empty text gives 0 and null throws.
     */
    public static int getAsiaCharNum(String text) {
        int len = text.length();
        int num = 0;
        for (int i = 0; i < len; ++i) {
            if (isAsiaNotCJKCharacter(text.charAt(i))) {
                ++num;
            }
        }
        return num;
    }
    /**
     * Counts through isSimpleChineseCharacter, so fantiSet members are skipped unless they are
     * also in simpleSet.
     */
    public static int getCJKNum(String text) {
        int len = text.length();
        int num = 0;
        for (int i = 0; i < len; ++i) {
            if (isSimpleChineseCharacter(text.charAt(i))) {
                ++num;
            }
        }
        return num;
    }
    /**
     * Counts characters in seperators2, including spaces.
     */
    public static int getPunctuationNum(String text) {
        int len = text.length();
        int num = 0;
        for (int i = 0; i < len; ++i) {
            if (isPunctuationChar(text.charAt(i))) {
                ++num;
            }
        }
        return num;
    }
    public static int getLetterNum(String text) {
        int len = text.length();
        int num = 0;
        for (int i = 0; i < len; ++i) {
            if (isEnglishLetter(text.charAt(i))) {
                ++num;
            }
        }
        return num;
    }
    /**
     * Scans the whole string through getCJKNum even after the first match; empty input gives
     * false.
     */
    public static boolean hasSimpleChineseCharacter(String input) {
        return getCJKNum(input) > 0;
    }
    /**
     * Counts characters outside seperators2; since the space is in that set, "a b!" gives 2.
     */
    public static int getValidCharNum(String text) {
        int len = text.length();
        int num = 0;
        for (int i = 0; i < len; ++i) {
            if (!isPunctuationChar(text.charAt(i))) {
                ++num;
            }
        }
        return num;
    }
    /**
     * True only if every character passes isSimpleChineseCharacter; the empty string returns true.
     */
    public static boolean isSimpleChineseCharacter(String input) {
        for (int i = 0; i < input.length(); ++i) {
            if (!isSimpleChineseCharacter(input.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    /**
     * Same as the two-argument form with filterConnector false, so spaces and punctuation are
     * measured too.
     */
    public static int getTextWideSize(String text) {
        return getTextWideSize(text, false);
    }
    /**
     * Returns a prefix of text whose width, counted as 2 for CJK-block or upper-case characters
     * and 1 for others, first exceeds size, or the whole text if it never does; unlike
     * getTextWideSize, other characters weigh 1, not 1.3.
     */
    public static String getTextWithWideSize(String text, int size) {
        // Each character weighs at most 2, so a text shorter than size/2 cannot pass size and is
        // returned unchanged; e.g. size 11 gives 5, and 4 characters weigh at most 8. A null text
        // is returned as null.
        if (text == null || text.length() < size / 2) {
            return text;
        }
        StringBuilder stringBuilder = new StringBuilder();
        double wideLen = 0;
        int len = text.length();
        for (int i = 0; i < len; ++i) {
            stringBuilder.append(text.charAt(i));
            char c = text.charAt(i);
            if (isCJKCharacter(c) || isBigEnglishLetter(c)) {
                wideLen += 2;
            } else {
                wideLen += 1;
            }
            // The check runs after appending, so the character that crosses the limit is kept:
            // "ABCD" with size 4 reaches 6 at 'C' and returns "ABC".
            if (wideLen > size) {
                break;
            }
        }
        return stringBuilder.toString();
    }
    /**
     * Adds 2 for each CJK-block or upper-case letter and 1.3 for any other character, then
     * truncates to int; null text gives 0.
     */
    public static int getTextWideSize(String text, boolean filterConnector) {
        if (text != null) {
            int len = text.length();
            double wideLen = 0;
            for (int i = 0; i < len; ++i) {
                // The regularized value is used only for the filter, so the ideographic space and
                // full-width punctuation are skipped as their ASCII forms.
                char c = regularize(text.charAt(i));
                if (filterConnector) {
                    if (isSpaceLetter(c) || isSeperator(c) || isPunctuationChar(c)) {
                        continue;
                    }
                }
                // Width is decided on the original character, so a full-width 'Ａ' still weighs 2
                // through the full-width forms block even though regularize would turn it into
                // ASCII.
                if (isCJKCharacter(text.charAt(i)) || isBigEnglishLetter(text.charAt(i))) {
                    wideLen += 2;
                } else {
                    wideLen += 1.3;
                }
            }
            // Truncation drops the fraction: "Ab" is 2 + 1.3 = 3.3 and yields 3, and a single
            // lower-case letter yields 1.
            return (int) (wideLen);
        }
        return 0;
    }
    /**
     * Walks backwards and returns the last character outside seperators2, or null when text is
     * empty or all punctuation.
     */
    public static Character getLastValidCharater(String text) {
        int len = text.length();
        for (int i = len - 1; i >= 0; --i) {
            if (!isPunctuationChar(text.charAt(i))) {
                return text.charAt(i);
            }
        }
        return null;
    }
    /**
     * Same as getLastValidCharater but scans from the start, so it returns the first character
     * outside seperators2 or null.
     */
    public static Character getFirstValidCharater(String text) {
        int len = text.length();
        for (int i = 0; i < len; ++i) {
            if (!isPunctuationChar(text.charAt(i))) {
                return text.charAt(i);
            }
        }
        return null;
    }
	/**
	 * Checks only Unicode blocks and no sets, so fantiSet members in the ideograph blocks match
	 * here; it also accepts full-width forms, Hangul and kana, which getTextWideSize and
	 * getTextWithWideSize weigh as 2.
	 */
	public static boolean isCJKCharacter(char input){
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(input);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.HANGUL_SYLLABLES
				|| ub == Character.UnicodeBlock.HANGUL_JAMO
				|| ub == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
				|| ub == Character.UnicodeBlock.HIRAGANA
				|| ub == Character.UnicodeBlock.KATAKANA
				|| ub == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS;
	}
    // Maps the ideographic space and full-width forms to ASCII, and upper case to lower case
    public static char regularize(char input) {
        // Ideographic space 12288 becomes 32. The range 65281 to 65374 is shifted down by 65248
        // onto ASCII 33 to 126, e.g. 65281 becomes 33, '!'. ASCII upper case gains 32, e.g. 'A'
        // (65) becomes 'a' (97).
        if (input == 12288) {
            input = (char) 32;
        } else if (input > 65280 && input < 65375) {
            input = (char) (input - 65248);
        } else if (input >= 'A' && input <= 'Z') {
            input += 32;
        }
        return input;
    }
    /**
     * A char is never negative, so this is true exactly for codes 0 through 126; 127 and above
     * give false.
     */
    public static boolean isAsii(char input) {
        int code = (int) input;
        return code >= 0 && code <= 126;
    }

    public static void main(String[] args) {
    	// The sample ends in a full-width closing parenthesis, which is in seprator2, so the
    	// character just before it is printed.
    	System.out.println(getLastValidCharater("敢不敢说出你的手机来电铃声？我先：我怀念的----孙燕姿 （转）"));
    	
    }
}
