/*
 * Maps negative result codes to user-facing text through a SparseArray filled once when the class
 * loads. An unknown code falls back to a generic message, and the code is always appended in
 * parentheses.
 */
package app.error;

import android.util.SparseArray;

/**
 * The text shown for the app's negative result codes (network and server answers, config and
 * design downloads, cart upload). The code is added at the end so it can be reported.
 */
public class ErrorMessages {

    /**
     * SparseArray keys on ints without boxing; the table is written only in the static block
     * below.
     */
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(-1, "네트워크 연결에 실패했습니다. 연결 상태를 확인해 주세요.");
        MESSAGES.put(-4, "인증 정보를 받지 못했습니다.");
        MESSAGES.put(-5, "리소스 정보가 올바르지 않습니다.");
        MESSAGES.put(-7, "저장 공간이 부족합니다.");
        MESSAGES.put(-200, "리소스 주소가 올바르지 않습니다.");
        MESSAGES.put(-201, "업로드한 파일의 크기가 서버와 다릅니다.");
        MESSAGES.put(-202, "디자인 정보를 찾을 수 없습니다.");
        MESSAGES.put(-203, "업로드한 파일이 서버의 파일과 다릅니다.");
        MESSAGES.put(-208, "편집 정보가 없습니다.");
        MESSAGES.put(-209, "업로드 주소가 설정되어 있지 않습니다.");
        MESSAGES.put(-211, "저장소 주소가 설정되어 있지 않습니다.");
        MESSAGES.put(-212, "파일 업로드에 실패했습니다.");
        MESSAGES.put(-218, "업로드되지 않은 파일이 있습니다.");
        MESSAGES.put(-223, "저장소 번호를 받지 못했습니다.");
        MESSAGES.put(-230, "업로드한 파일 정보가 올바르지 않습니다.");
        MESSAGES.put(-231, "서버가 알려준 파일 종류를 알 수 없습니다.");
        MESSAGES.put(-241, "기본 디자인을 받지 못했습니다.");
        MESSAGES.put(-244, "디자인 파일을 읽지 못했습니다.");
        MESSAGES.put(-245, "리소스 다운로드에 실패했습니다.");
        MESSAGES.put(-246, "이름이 정의되지 않은 그룹이 있는 디자인입니다.");
        MESSAGES.put(-247, "디자인의 이미지 정보가 올바르지 않습니다.");
        MESSAGES.put(-248, "디자인 형식이 올바르지 않습니다.");
        MESSAGES.put(-250, "설정 정보가 없습니다.");
        MESSAGES.put(-300, "설정 파일의 형식이 올바르지 않습니다.");
        MESSAGES.put(-500, "서버 오류가 발생했습니다.");
        MESSAGES.put(-502, "서버 응답을 읽지 못했습니다.");
        MESSAGES.put(-503, "서버가 요청을 처리하지 않았습니다.");
        MESSAGES.put(-504, "잘못된 요청입니다.");
        MESSAGES.put(-600, "테마 목록을 받지 못했습니다.");
        MESSAGES.put(-601, "설정 파일을 해석하지 못했습니다.");
        MESSAGES.put(-603, "서버 응답을 해석하지 못했습니다.");
        MESSAGES.put(-2001, "작업이 취소되었습니다.");
        MESSAGES.put(-3000, "이 편집기의 설정 파일이 아닙니다.");
        MESSAGES.put(-3001, "설정 파일이 올바르지 않습니다.");
        MESSAGES.put(-10001, "서버 응답의 형식이 올바르지 않습니다.");
    }

    public static String getErrorMassage(int code) {
        // A code missing from the table, such as -9, gets the generic message, still followed by
        // (-9).
        String msg = MESSAGES.get(code);
        if (msg == null) {
            msg = "알 수 없는 오류가 발생했습니다.";
        }
        // For -500 this gives the server-error text, a space, then (-500).
        return msg + " (" + code + ")";
    }

    /** The message for code followed by detail (e.g. the file concerned); null detail adds nothing. */
    public static String getErrorMassage(int code, String detail) {
        String msg = getErrorMassage(code);
        // An empty detail also adds nothing. Otherwise one space separates message and detail, so
        // a detail that starts with a newline, as cart errors pass, appears on its own line below
        // the code.
        return detail != null && detail.length() > 0 ? msg + " " + detail : msg;
    }
}
