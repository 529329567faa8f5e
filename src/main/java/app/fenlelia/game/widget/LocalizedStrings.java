/*
 * Turns a numeric text code plus the language index in languageId into a ready-to-show UI string,
 * so callers only pass a code and never handle translations themselves. getText switches first on
 * the code and then on languageId. Any language index without its own case falls through to the
 * English text in that switch's default, so index 0 and any out-of-range value both give English.
 * A few codes build their text from other codes by calling getText again, and code 40 also reads
 * the app name from GameCore.gameTable's context. An unknown code, or any exception while building
 * a string, is logged through GameCore.logDebug and returns the literal "Error".
 */
package app.fenlelia.game.widget;

import java.util.Locale;

import app.fenlelia.GameCore;
import app.fenlelia.R;

/**
 * Class for localized strings
 */
public final class LocalizedStrings {

    /**
     * Language table whose row index is the same number that languageId holds and that getText's
     * inner switches compare against. Column 0 is a short upper-case tag and column 1 is the
     * language's own display name. There are 28 rows, indices 0 to 27, so the highest case label
     * in any inner switch is 27. Row 0 has no explicit case in getText and is served by every
     * default branch. Reordering or inserting rows would silently shift every translation to the
     * wrong language, because getText matches on the bare index and never reads this table.
     */
    public static final String[][] languageNames = {
            {"EN", "English"},
            {"UA", "Українська"},
            {"BY", "Беларускі"},
            {"KZ", "Қазақ"},
            {"CZ", "Český"},
            {"HR", "Hrvatski"},
            {"DK", "Danske"},
            {"EE", "Eesti"},
            {"FI", "Suomen"},
            {"FR", "Français"},
            {"DE", "Deutsch"},
            {"GR", "Ελληνική"},
            {"HU", "Magyar"},
            {"IS", "Íslenskunám"},
            {"IT", "Italiana"},
            {"LV", "Latvijas"},
            {"LT", "Lietuvių"},
            {"NL", "Nederlands"},
            {"PL", "Polski"},
            {"PT", "Português"},
            {"SK", "Slovenský"},
            {"ES", "Español"},
            {"SE", "Svensk"},
            {"TH", "ภาษาไทย"},
            {"RU", "Русский"},
            {"CN", "中国"},
            {"JP", "日本人"},
            {"KR", "한국의"}};

    // Index into languageNames of the current language.
    public static int languageId = 0;

    // Returns the text with the given code in the current language.
    public static String getText(final int code) {
        // The whole lookup sits in one try so that a failure while building a string, such as
        // reading the app name for code 40, becomes a logged "Error" return instead of an
        // exception thrown into UI code. Plain literal returns cannot throw; only the composed
        // entries do real work that could fail.
        try {
            // Outer dispatch on the text code. Codes 1 to 65 and 70 are handled; 0, negatives, 66
            // to 69 and anything above 70 reach the default at the bottom. The strings are built
            // on every call and nothing is cached, so a change to languageId shows up on the very
            // next call. Case labels may appear in any order, but a duplicate label is a compile
            // error.
            switch (code) {
                // Codes 1, 2 and 3 each give an empty string whatever languageId holds. They
                // return before the inner language switch is reached, so they never fall back to
                // English and never log.
                case 1: // Neutral.
                    return "";
                case 2: // Neutral.
                    return "";
                case 3: // Neutral.
                    return "";
                // Codes 4 and 5 return a single punctuation mark that is the same in every
                // language. languageId is not consulted for them.
                case 4: // Reverce question.
                    return "¿";
                case 5: // Question.
                    return "?";
                // For code 6, ids 4 (CZ), 6 (DK), 8 (FI), 10 (DE), 14 (IT), 19 (PT), 20 (SK), 21
                // (ES) and 22 (SE) have no case below, so they get the English default along with
                // id 0. Adding a translation for one of them only needs a new case label with its
                // index from languageNames.
                case 6: // Layout.
                    // Inner switch on the shared static languageId. Every translated code repeats
                    // this pattern: one case per language index, and a default that serves index 0
                    // (EN), any index with no entry, and any value outside 0 to 27, including
                    // negatives.
                    switch (languageId) {
                        case 1:
                            return "Розклад";
                        case 2:
                            return "Размяшчэнне";
                        case 3:
                            return "Орналасу";
                        case 5:
                            return "Izgled";
                        case 7:
                            return "Paigutus";
                        case 9:
                            return "Mise en page";
                        case 11:
                            return "Διάταξη";
                        case 12:
                            return "Elrendezés";
                        case 13:
                            return "Skipulag";
                        case 15:
                            return "Izkārtojums";
                        case 16:
                            return "Maketas";
                        case 17:
                            return "Lay-out";
                        case 18:
                            return "Układ";
                        case 23:
                            return "เลย์เอาต์";
                        case 24:
                            return "Расклад";
                        case 25:
                            return "布局";
                        case 26:
                            return "レイアウト";
                        case 27:
                            return "레이아웃";
                        // Reached for languageId 0 and for the nine ids listed at this code's
                        // case. For example, languageId 10 matches no label here and returns this
                        // English word.
                        default:
                            return "Layout";
                    }
                // Code 7 has an entry for every id from 1 to 27, so the English default below is
                // used only for languageId 0 or an out-of-range value.
                case 7:// By suit.
                    switch (languageId) {
                        case 1:
                            return "За мастями";
                        case 2:
                            return "Па пазове";
                        case 3:
                            return "Костюмін";
                        case 4:
                            return "Podle barvy";
                        case 5:
                            return "Do odijelo";
                        case 6:
                            return "Efter kulør";
                        case 7:
                            return "Masti";
                        case 8:
                            return "Jonka puku";
                        case 9:
                            return "En costume";
                        case 10:
                            return "Von Anzug";
                        case 11:
                            return "Με κοστούμι";
                        case 12:
                            return "By öltöny";
                        case 13:
                            return "By föt";
                        case 14:
                            return "Per esempio";
                        case 15:
                            return "Pēc masts";
                        case 16:
                            return "Iki kostiumas";
                        case 17:
                            return "Door pak";
                        case 18:
                            return "Przez garnitur";
                        case 19:
                            return "Por exemplo";
                        case 20:
                            return "Podľa farby";
                        case 21:
                            return "Por ejemplo";
                        case 22:
                            return "Genom kostym";
                        case 23:
                            return "โดยชุด";
                        case 24:
                            return "По масти";
                        case 25:
                            return "通过诉讼";
                        case 26:
                            return "スーツバイ";
                        case 27:
                            return "소송으로";
                        // Used only when languageId is 0 or outside 1 to 27, since each of ids 1
                        // to 27 has its own label above.
                        default:
                            return "By Suit";
                    }
                // Code 8 covers ids 1 to 27, but two pairs share one return through stacked
                // labels: 4 (CZ) with 20 (SK), and 19 (PT) with 21 (ES).
                case 8: // By value.
                    switch (languageId) {
                        case 1:
                            return "За значенням";
                        case 2:
                            return "Па значэнні";
                        case 3:
                            // The literal is written as Unicode escapes. It behaves like any other
                            // string literal, but when editing it each escape must stay a complete
                            // backslash-u sequence of four hex digits, or the source will not
                            // compile.
                            return "\u049a\u04b1\u043d\u0493\u0430 \u0430\u0437\u0430\u0439\u0442\u044b\u043b\u0430\u0434\u044b";
                        // Stacked labels: case 4 has no return of its own and falls into case 20's
                        // return. Giving one of them separate text means splitting the pair and
                        // adding a return after case 4.
                        case 4:
                        case 20:
                            return "Hodnotou";
                        case 5:
                            return "Po vrijednosti";
                        case 6:
                            return "Af værdien";
                        case 7:
                            return "Väärtuse järgi";
                        case 8:
                            return "Arvosta";
                        case 9:
                            return "Par valeur";
                        case 10:
                            return "Nach Wert";
                        case 11:
                            return "Με τιμή";
                        case 12:
                            return "Érték";
                        case 13:
                            return "Með gildi";
                        case 14:
                            return "Per valore";
                        case 15:
                            return "Vērtību";
                        case 16:
                            return "Pagal vertę";
                        case 17:
                            return "Door waarde";
                        case 18:
                            return "Przez wartość";
                        // Case 19 falls through to case 21, so ids 19 (PT) and 21 (ES) get the
                        // same string.
                        case 19:
                        case 21:
                            return "Por valor";
                        case 22:
                            return "Med värde";
                        case 23:
                            // Another escaped literal. It is the result for id 23 (TH) and needs
                            // the same care with its escapes as the one for id 3.
                            return "\u0e14\u0e49\u0e27\u0e22\u0e04\u0e48\u0e32";
                        case 24:
                            return "По значению";
                        case 25:
                            return "按价值计算";
                        case 26:
                            // Escaped literal for id 26 (JP). Note that the text for code 8 mixes
                            // escaped and plain literals across languages.
                            return "\u4fa1\u5024\u306b\u3088\u3063\u3066";
                        case 27:
                            return "값을 기준으로";
                        default:
                            return "By Value";
                    }
                // Code 9 gives every id from 1 to 27 its own result, and ids 4 (CZ), 5 (HR) and 20
                // (SK) share one return through three stacked labels.
                case 9: // Sound.
                    switch (languageId) {
                        case 1:
                            return "Звук";
                        case 2:
                            return "Гук";
                        case 3:
                            return "Дыбыс";
                        // Three stacked labels: a languageId of 4, 5 or 20 all end at the single
                        // return after case 20.
                        case 4:
                        case 5:
                        case 20:
                            return "Zvuk";
                        case 6:
                            return "Lyd";
                        case 7:
                            return "Heli";
                        case 8:
                            return "Ääni";
                        case 9:
                            return "Son";
                        case 10:
                            return "Ton";
                        case 11:
                            return "Ήχος";
                        case 12:
                            return "Hang";
                        case 13:
                            return "Hljóð";
                        case 14:
                            return "Suono";
                        case 15:
                            return "Skaņu";
                        case 16:
                            return "Garsas";
                        case 17:
                            return "Klinken";
                        case 18:
                            return "Dźwięk";
                        case 19:
                            return "Som";
                        case 21:
                            return "Sonido";
                        case 22:
                            return "Ljud";
                        case 23:
                            return "เสียง";
                        // Id 24 (RU) returns text equal to id 1 (UA)'s but through its own label.
                        // Editing one of the two does not change the other.
                        case 24:
                            return "Звук";
                        case 25:
                            return "声音";
                        case 26:
                            return "聞こえる";
                        case 27:
                            return "소리";
                        default:
                            return "Sound";
                    }
                // For code 10, ids 6 (DK), 9 (FR), 10 (DE) and 22 (SE) have no case, so they show
                // the English default alongside id 0.
                case 10: // Animation.
                    switch (languageId) {
                        case 1:
                            return "Анімація";
                        case 2:
                            return "Анімацыя";
                        case 3:
                            return "Анимация";
                        case 4:
                            return "Animace";
                        case 5:
                            return "Animacija";
                        case 7:
                            return "Animatsioon";
                        case 8:
                            return "Animaatio";
                        case 11:
                            return "Ψυχαγωγία";
                        case 12:
                            return "Animáció";
                        case 13:
                            return "Teiknimyndir";
                        case 14:
                            return "Animazione";
                        case 15:
                            return "Animācija";
                        case 16:
                            return "Animacijos";
                        case 17:
                            return "Animatie";
                        case 18:
                            return "Animacja";
                        case 19:
                            return "Animação";
                        case 20:
                            return "Animácie";
                        case 21:
                            return "Animación";
                        case 23:
                            return "นิเมชั่น";
                        case 24:
                            return "Анимация";
                        case 25:
                            return "动画";
                        case 26:
                            return "アニメーション";
                        case 27:
                            return "애니메이션";
                        default:
                            return "Animation";
                    }
                // Code 11 has no case for ids 4 (CZ), 14 (IT) or 20 (SK), so those get the English
                // default. Code 31's help text calls getText(11) twice for every language, so for
                // these three ids the English word also appears inside their otherwise translated
                // help text.
                case 11: // Play.
                    switch (languageId) {
                        case 1:
                            return "Грати";
                        case 2:
                            return "Гуляць";
                        case 3:
                            // Mixed literal for id 3 (KZ): some characters are typed directly and
                            // the rest are Unicode escapes. It is still one string constant.
                            return "O\u0439\u044b\u043d";
                        case 5:
                            return "Igrajte";
                        case 6:
                            return "Afspil";
                        case 7:
                            return "Esita";
                        case 8:
                            return "Pelata";
                        case 9:
                            return "Lecture";
                        case 10:
                            return "Spielen";
                        case 11:
                            return "Παίξτε";
                        case 12:
                            return "Lejátszás";
                        case 13:
                            return "Spila";
                        case 15:
                            return "Spēlēt";
                        case 16:
                            return "Žaisti";
                        case 17:
                            return "Spelen";
                        case 18:
                            return "Grać";
                        case 19:
                            return "Para Jogar";
                        case 21:
                            return "Juega";
                        case 22:
                            return "Spela";
                        case 23:
                            return "การเล่น";
                        case 24:
                            return "Играть";
                        case 25:
                            return "玩";
                        case 26:
                            return "再生";
                        case 27:
                            return "재생합니다";
                        default:
                            return "Play";
                    }
                // Codes 12 to 15 return fixed connection-mode names that are the same in every
                // language. Code 31's help text writes these same four names as literals instead
                // of calling getText(12) to getText(15), so renaming one here does not change the
                // help text.
                case 12: // Android.
                    return "Android";
                case 13: // Bluetooth.
                    return "Bluetooth";
                case 14: // Internet.
                    return "Internet";
                case 15: // Wi-Fi local.
                    return "Wi-Fi local";
                // For code 16, ids 4 (CZ), 5 (HR), 6 (DK), 7 (EE), 8 (FI), 11 (GR), 12 (HU), 15
                // (LV), 17 (NL) and 20 (SK) have no label and return the English default.
                case 16: // Classic.
                    switch (languageId) {
                        case 1:
                            return "Підкидний";
                        case 2:
                            // Escaped literal for id 2 (BY). It follows the same editing rule as
                            // the other escaped strings: keep each four-digit escape whole.
                            return "\u041f\u0430\u0434\u043a\u0456\u0434\u043d\u044b";
                        case 3:
                            return "Тасталған";
                        case 9: // Classique.
                            return "Classique";
                        case 10: // Klassiker.
                            return "Klassiker";
                        case 13: // Klassískt.
                            return "Klassískt";
                        case 14: // Classico.
                            return "Classico";
                        case 16:
                            return "Klasikinis";
                        case 18:
                            return "Klasyczna";
                        case 19: // Clássico.
                            return "Clássico";
                        case 21: // Clásico.
                            return "Clásico";
                        case 22: // Klassiska.
                            return "Klassiska";
                        case 23: // คลาสสิก.
                            return "คลาสสิก";
                        case 24: // Подкидной.
                            return "Подкидной";
                        case 25: // 经典.
                            return "经典";
                        case 26:
                            return "クラシック";
                        case 27: // 클래식.
                            return "클래식";
                        default:
                            return "Classic";
                    }
                // Code 17 has an entry for every id 1 to 27. Code 31 splices this result into its
                // help text for ids 4 to 23, 25 to 27 and the default, so wording changes here
                // also show up there.
                case 17: // Passing.
                    switch (languageId) {
                        case 1:
                            return "Перекладний";
                        case 2:
                            return "Перакладной";
                        case 3:
                            return "Аударатын";
                        case 4:
                            return "Převoditelné";
                        case 5:
                            return "Prenosiva";
                        case 6:
                            return "Overdrages";
                        case 7:
                            return "Vabalt";
                        case 8:
                            return "Siirrettävissä";
                        case 9:
                            return "Transférable";
                        case 10:
                            return "Übertragbar";
                        case 11:
                            return "Κινητές";
                        case 12:
                            return "Átruházható";
                        case 13: // Framseljanleg.
                            return "Framseljanleg";
                        case 14: // Trasferibile.
                            return "Trasferibile";
                        case 15: // Nododamas.
                            return "Nododamas";
                        case 16: // Perleidžiamų.
                            return "Perleidžiamų";
                        case 17:
                            return "Overdraagbaar";
                        case 18: // Zbywalne.
                            return "Zbywalne";
                        case 19: // Transferível.
                            return "Transferível";
                        case 20: // Prevoditeľné.
                            return "Prevoditeľné";
                        case 21: // Transferible.
                            return "Transferible";
                        case 22: // Överlåtas.
                            return "Överlåtas";
                        case 23:
                            return "ที่โอน";
                        case 24:
                            return "Переводной";
                        case 25:
                            // The trailing comment after the return is ignored. Only the literal
                            // before the semicolon is returned for id 25 (CN).
                            return "转让"; // 转让.
                        case 26: // 譲渡可能.
                            return "譲渡可能";
                        case 27: // 양도.
                            return "양도";
                        default:
                            return "Passing";
                    }
                // Codes 18 and 19 return fixed labels made of digits and the letter x. No language
                // lookup happens, so every languageId gets the same text.
                case 18:
                    return "1x1x1x1";
                case 19:
                    return "2 x 2";
                // Code 20 has its own label for each id 1 to 27. Ids 4 (CZ) and 20 (SK) return
                // identical text through separate labels rather than stacked ones.
                case 20: // Players.
                    switch (languageId) {
                        case 1:
                            return "Гравців";
                        case 2:
                            return "Гульцы";
                        case 3:
                            return "Ойыншылар";
                        case 4:
                            return "Hráči";
                        case 5:
                            return "Igrači";
                        case 6:
                            return "Spillere";
                        case 7:
                            return "Mängijad";
                        case 8:
                            return "Pelaajia";
                        case 9:
                            return "oueurs";
                        case 10:
                            return "Spieler";
                        case 11:
                            return "Παίκτες";
                        case 12:
                            return "Játékos";
                        case 13:
                            return "Leikmenn";
                        case 14:
                            return "Giocatori";
                        case 15:
                            return "Spēlētāji";
                        case 16:
                            return "Žaidėjai";
                        case 17:
                            return "Spelers";
                        case 18:
                            return "Gracze";
                        case 19:
                            return "Jogadoras";
                        case 20:
                            return "Hráči";
                        case 21:
                            return "Jugadores";
                        case 22:
                            return "Spelare";
                        case 23:
                            return "ผู้เล่น";
                        case 24:
                            return "Игроков";
                        case 25:
                            return "播放器";
                        case 26:
                            return "プレーヤー";
                        case 27:
                            return "플레이어";
                        default:
                            return "Players";
                    }
                // For code 21, ids 4 (CZ), 5 (HR), 7 (EE), 12 (HU) and 20 (SK) fall to the English
                // default. Ids 6 (DK), 9 (FR) and 17 (NL) share one return through stacked labels.
                case 21: // Level.
                    switch (languageId) {
                        case 1:
                            return "Рівень";
                        case 2:
                            return "Ўзровень";
                        case 3:
                            return "Деңгей";
                        // Labels 6, 9 and 17 are stacked, so a languageId of any of the three
                        // reaches the same return statement.
                        case 6:
                        case 9:
                        case 17:
                            return "Niveau";
                        case 8:
                            return "Tasolla";
                        case 10:
                            return "Ebene";
                        case 11:
                            return "Επίπεδο";
                        case 13: // Stigi.
                            return "Stigi";
                        case 14: // Livello.
                            return "Livello";
                        case 15: // Līmenī.
                            return "Līmenī";
                        case 16: // Lygis.
                            return "Lygis";
                        case 18: // Poziom.
                            return "Poziom";
                        case 19: // Nível.
                            return "Nível";
                        case 21: // Nivel.
                            return "Nivel";
                        case 22: // Nivå.
                            return "Nivå";
                        case 23: // ชั้น.
                            return "ชั้น";
                        case 24:
                            return "Уровень";
                        case 25:
                            return "水平"; // 水平.
                        case 26: // レベル.
                            return "レベル";
                        case 27: // 레벨.
                            return "레벨";
                        default:
                            return "Level";
                    }
                // Code 22 returns one fixed two-letter label for all languages. languageId is not
                // read.
                case 22: // ok.
                    return "OK";
                // Code 23 covers every id from 1 to 27. Ids 6 (DK), 10 (DE), 17 (NL) and 22 (SE)
                // all return the same word, via three separate return statements.
                case 23: // Yes.
                    switch (languageId) {
                        case 1:
                            return "Так";
                        case 2:
                            return "Так";
                        case 3:
                            return "Иә";
                        case 4:
                            return "Ano";
                        case 5:
                            return "Da";
                        // Labels 10 and 22 are stacked. Case 6 just below returns equal text on
                        // its own, and so does case 17 further down, so this word is spread over
                        // three returns.
                        case 10:
                        case 22:
                            return "Ja";
                        case 6:
                            return "Ja";
                        case 7:
                            return "Jah";
                        case 8:
                            return "Kyllä";
                        case 9:
                            return "Oui";
                        case 11:
                            return "Ναι";
                        case 12:
                            return "Igen";
                        case 13: // Já.
                            return "Já";
                        case 14: // Sì.
                            return "Sì";
                        case 15: // Jā.
                            return "Jā";
                        case 16: // Taip.
                            return "Taip";
                        case 17:
                            return "Ja";
                        case 18: // Так.
                            // Id 18 (PL) returns an escaped literal. The trailing comment on the
                            // case line does not affect the result.
                            return "\u0422\u0430\u043a";
                        case 19: // Sim.
                            return "Sim";
                        case 20: // Áno.
                            return "Áno";
                        case 21: // Sí.
                            return "Sí";
                        case 23: // ใช่.
                            return "ใช่";
                        case 24:
                            return "Да";
                        case 25: // 是.
                            return "是";
                        case 26: // はい.
                            return "はい";
                        case 27: // 예.
                            return "예";
                        default:
                            return "Yes";
                    }
                // For code 24, ids 14 (IT) and 21 (ES) have no label and get the English default.
                // Three groups of ids share returns: 4, 5 and 16; 6 and 22; 7 and 8.
                case 24: // No.
                    switch (languageId) {
                        case 1:
                            return "Ні";
                        case 2:
                            return "Ня";
                        case 3:
                            return "Жоқ";
                        // Stacked labels 4, 5 and 16 end at one return. Splitting one out needs
                        // its own return statement.
                        case 4:
                        case 5:
                        case 16:
                            return "Ne";
                        case 6:
                        case 22:
                            return "Nej";
                        // Ids 7 (EE) and 8 (FI) share this return through stacked labels.
                        case 7:
                        case 8:
                            return "Ei";
                        case 9:
                            return "Non";
                        case 10:
                            return "Nein";
                        case 11:
                            return "Όχι";
                        case 12:
                            return "Nem";
                        case 13: // Nei.
                            return "Nei";
                        case 15: // Nē.
                            return "Nē";
                        case 17:
                            return "Nee";
                        case 18: // Nie.
                            return "Nie";
                        case 19: // Não.
                            return "Não";
                        case 20: // Nie.
                            return "Nie";
                        case 23: // เลขที่.
                            return "เลขที่";
                        case 24:
                            return "Нет";
                        case 25: // 号.
                            return "号";
                        case 26: // いいえ.
                            return "いいえ";
                        case 27: // 아니오.
                            return "아니오";
                        default:
                            return "No";
                    }
                // Code 25 has entries for ids 1 to 21 and 23 to 27. Id 22 (SE) has none and gets
                // the English default.
                case 25: // Close.
                    switch (languageId) {
                        case 1:
                            return "Закрити";
                        case 2:
                            return "Закрыць";
                        case 3:
                            return "Жабу";
                        case 4:
                            return "Zavřít";
                        case 5:
                            return "Zatvori";
                        case 6:
                            return "Luk";
                        case 7:
                            return "Sule";
                        case 8:
                            return "Lähellä";
                        case 9:
                            return "Fermer";
                        case 10:
                            return "Schließen";
                        case 11:
                            return "Κλείσιμο";
                        case 12:
                            return "Közel";
                        case 13: // Loka.
                            return "Loka";
                        case 14: // Chiudi.
                            return "Chiudi";
                        case 15: // Aizvērt.
                            return "Aizvērt";
                        case 16: // Uždaryti.
                            return "Uždaryti";
                        case 17:
                            return "Sluiten";
                        case 18: // Zamknij.
                            return "Zamknij";
                        case 19: // Fechar.
                            return "Fechar";
                        case 20: // Zatvoriť.
                            return "Zatvoriť";
                        case 21: // Cerrar.
                            return "Cerrar";
                        case 23: // ปิด.
                            return "ปิด";
                        case 24:
                            return "Закрыть";
                        case 25: // 关闭.
                            return "关闭";
                        case 26: // 閉じる.
                            return "閉じる";
                        case 27: // 닫습니다.
                            return "닫습니다";
                        default:
                            return "Close";
                    }
                // Code 26 has a label for each id from 1 to 27. Most results end with an
                // exclamation mark, but several of the Asian-script entries do not.
                case 26: // Thank you.
                    switch (languageId) {
                        case 1:
                            return "Спасибі!";
                        case 2:
                            return "Дзякуй!";
                        case 3:
                            return "Рақмет сізге!";
                        case 4:
                            return "Děkujeme!";
                        case 5:
                            return "Hvala!";
                        case 6:
                            return "Tak!";
                        case 7:
                            return "Täname!";
                        case 8:
                            return "Kiitos!";
                        case 9:
                            return "Merci!";
                        case 10:
                            return "Vielen Dank!";
                        case 11:
                            return "Σας ευχαριστούμε!";
                        case 12:
                            return "Köszönjük!";
                        case 13:
                            return "Þakka þér!";
                        case 14:
                            return "Grazie!";
                        case 15:
                            return "Paldies!";
                        case 16:
                            return "Ačiū!";
                        case 17:
                            return "Dank U!";
                        case 18:
                            return "Dziękujemy!";
                        case 19:
                            return "Obrigado!";
                        case 20:
                            return "Ďakujeme!";
                        case 21:// ¡Gracias!
                            return "¡Gracias!";
                        case 22:
                            return "Tack!";
                        case 23:
                            return "ขอบคุณ";
                        case 24: // Спасибо.
                            return "Спасибо!";
                        case 25: // 谢谢您.
                            return "谢谢您";
                        case 26: // ありがとうございました.
                            return "ありがとうございました";
                        case 27: // 감사합니다.
                            return "감사합니다";
                        default:
                            return "Thank You!";
                    }
                // Code 27 has an entry for every id from 1 to 27. Each message is two parts joined
                // by a carriage return and line feed, so a multi-line text view shows the restart
                // request on its own line. Whether a trailing space follows varies by entry.
                case 27: // Error
                    switch (languageId) {
                        case 1:
                            return "Помилка! \r\nБудь ласка, перезавантажте пристрій. ";
                        case 2:
                            return "Памылка! \r\nКалі ласка, перазагрузіце прыладу. ";
                        case 3:
                            // Escaped literal for id 3 (KZ). It contains the same \r\n break as
                            // the other entries, written as the usual two-character escapes.
                            return "\u049a\u0430\u0442\u0435! \r\n\u049a\u04b1\u0440\u044b\u043b\u0493\u044b\u043d\u044b \u049b\u0430\u0439\u0442\u0430 \u0456\u0441\u043a\u0435 \u049b\u043e\u0441\u044b\u04a3\u044b\u0437. ";
                        case 4:
                            return "Chyba! \r\nProsím, restartujte zařízení. ";
                        case 5:
                            return "Pogreška! \r\nMolimo, ponovno pokrenite uređaj. ";
                        case 6:
                            return "Fejl! \r\nVenligst, genstarte enheden. ";
                        case 7:
                            return "Viga! \r\nPalun taaskäivitage seade. ";
                        case 8:
                            return "Virhe! \r\nOle hyvä, käynnistä laite. ";
                        case 9:
                            return "Erreur! \r\nS'il vous plaît, redémarrez votre appareil. ";
                        case 10:
                            return "Fehler! \r\nBitte starten Sie Ihr Gerät. ";
                        case 11:
                            return "Σφάλμα! \r\nΠαρακαλώ, κάντε επανεκκίνηση της συσκευής σας. ";
                        case 12:
                            return "Hiba! \r\nKérjük, indítsa újra a készüléket. ";
                        case 13: // Villa.
                            return "Villa! \r\nVinsamlegast endurræsa tækið. ";
                        case 14: // Errore.
                            return "Errore! \r\nSi prega, riavviare il dispositivo. ";
                        case 15: // Kļūda.
                            return "Kļūda! \r\nLūdzu, restartējiet ierīci. ";
                        case 16: // Klaida.
                            return "Klaida! \r\nPrašome iš naujo paleisti įrenginį. ";
                        case 17:
                            return "Fout! \r\nGelieve, start uw apparaat. ";
                        case 18: // Błąd.
                            return "Błąd! \r\nProszę ponownie uruchomić urządzenie. ";
                        case 19: // Erro.
                            return "Erro! \r\nPor favor, reinicie o dispositivo. ";
                        case 20:
                            return "Chyba! \r\nProsím, reštartujte zariadenie. ";
                        case 21: // Error.
                            return "Error! \r\nPor favor, reinicie el dispositivo.";
                        case 22: // Fel
                            return "Fel! \r\nVänligen, starta enheten. ";
                        case 23: // ข้อผิดพลาด.
                            return "ข้อผิดพลาด! \r\nโปรดรีสตาร์ทอุปกรณ์ของคุณ ";
                        case 24:
                            return "Ошибка! \r\nПожалуйста, перезагрузите устройство.";
                        case 25: // 错误.
                            return "错误 \r\n请重新启动设备 ";
                        case 26: // エラー.
                            return "エラー \r\n、お使いのデバイスを再起動してください ";
                        case 27: // 오류.
                            return "오류 \r\n기기를 다시 시작하십시오 ";
                        // Used for languageId 0 and any out-of-range value, because every id 1 to
                        // 27 has its own label here.
                        default:
                            return "Error! \r\nPlease, restart your device.";
                    }
                // Code 28 has a translation for every id 1 to 27, so English only appears for
                // index 0 or an invalid index.
                case 28: // Could not connect to internet.
                    switch (languageId) {
                        case 1:
                            return "Не вдається підключитися до Інтернету.";
                        case 2:
                            return "Не ўдаецца падключыцца да Інтэрнэту.";
                        case 3:
                            // Escaped literal for id 3 (KZ). Every character here is an escape, so
                            // edits must keep each sequence at four hex digits.
                            return "\u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u043a\u0435 \u049b\u043e\u0441\u044b\u043b\u0443 \u043c\u04af\u043c\u043a\u0456\u043d \u0435\u043c\u0435\u0441.";
                        case 4:
                            return "Nelze se připojit k internetu.";
                        case 5:
                            return "Ne mogu se spojiti na internet.";
                        case 6:
                            return "Kunne ikke forbinde til internettet";
                        case 7:
                            return "Ei saanud ühendust internet.";
                        case 8:
                            return "Voitu yhdistää internet.";
                        case 9:
                            return "Impossible de se connecter à internet.";
                        case 10:
                            return "Kann nicht zum Internet in Verbindung treten.";
                        case 11:
                            return "Δεν είναι δυνατή η σύνδεση στο διαδίκτυο.";
                        case 12:
                            return "Nem sikerült kapcsolódni az internethez.";
                        case 13: // Gat ekki tengst við internetið.
                            return "Gat ekki tengst við internetið.";
                        case 14: // Impossibile connettersi su internet.
                            return "Impossibile connettersi su internet.";
                        case 15: // Nevarēja izveidot savienojumu ar internetu.
                            return "Nevarēja izveidot savienojumu ar internetu.";
                        case 16: // Nepavyko prisijungti prie interneto.
                            return "Nepavyko prisijungti prie interneto.";
                        case 17:
                            return "Kan geen verbinding maken met internet.";
                        case 18: // Nie można połączyć się z internetem.
                            return "Nie można połączyć się z internetem.";
                        case 19:
                            return "Não foi possível conectar a internet.";
                        case 20: // Nedá sa pripojiť k internetu.
                            return "Nedá sa pripojiť k internetu.";
                        case 21: // No se pudo conectar a internet.
                            return "No se pudo conectar a internet.";
                        case 22: // Kunde inte ansluta till internet.
                            return "Kunde inte ansluta till internet.";
                        case 23: // ไม่สามารถเชื่อมต่อกับอินเทอร์เน็ต.
                            return "ไม่สามารถเชื่อมต่อกับอินเทอร์เน็ต";
                        case 24:
                            return "Не удается подключиться к Интернету.";
                        case 25: // 无法连接到互联网.
                            return "无法连接到互联网";
                        case 26: // インターネットに接続できませんでした.
                            return "インターネットに接続できませんでした";
                        case 27: // 인터넷에 연결할 수 없습니다.
                            return "인터넷에 연결할 수 없습니다";
                        default:
                            return "Could not connect to internet.";
                    }
                // Code 29 has a label for each id 1 to 27. Code 50 embeds this result in its
                // prompt through getText(29), so changing wording here changes that prompt too.
                case 29: // User name.
                    switch (languageId) {
                        case 1:
                            return "Мене звуть";
                        case 2:
                            return "Маё імя";
                        case 3:
                            return "Менің атым";
                        case 4:
                            return "Jmenuji";
                        case 5:
                            return "Moje ime";
                        case 6:
                            return "Mit navn";
                        case 7:
                            return "Minu nimi";
                        case 8:
                            return "Nimeni";
                        case 9:
                            return "Mon nom";
                        case 10:
                            return "Mein Name";
                        case 11:
                            return "Το όνομά μου";
                        case 12:
                            return "Az én nevem";
                        case 13: // Mitt nafn.
                            return "Mitt nafn";
                        case 14: // Il mio nome.
                            return "Il mio nome";
                        case 15: // Mans vārds.
                            return "Mans vārds";
                        case 16: // Mano vardas.
                            return "Mano vardas";
                        case 17:
                            return "Mijn naam";
                        case 18: // Moje imię.
                            return "Moje imię";
                        case 19: // O meu nome.
                            return "O meu nome";
                        case 20: // Volám.
                            return "Volám";
                        case 21: // Mi nombre
                            return "Mi nombre";
                        case 22: // Mitt namn
                            return "Mitt namn";
                        case 23: // ชื่อของฉัน.
                            return "ชื่อของฉัน";
                        case 24:
                            return "Меня зовут";
                        case 25: // 我的名字.
                            return "我的名字";
                        case 26: // 私の名前.
                            return "私の名前";
                        case 27: // 내 이름.
                            return "내 이름";
                        default:
                            return "My Name";
                    }
                // Code 30 has no case for id 12 (HU), so that id gets the English default along
                // with id 0. All other ids 1 to 27 are covered.
                case 30: // Game Over/
                    switch (languageId) {
                        case 1:
                            return "Гра закінчена";
                        case 2:
                            return "Гульня скончана";
                        case 3:
                            return "Ойын аяқталды";
                        case 4:
                            return "Hra je u konce";
                        case 5:
                            return "Igra je gotova";
                        case 6:
                            return "Spillet er slut";
                        case 7:
                            return "Mäng on läbi";
                        case 8:
                            return "Peli on ohi";
                        case 9:
                            return "Jeu est terminé";
                        case 10:
                            return "Spiel ist aus";
                        case 11:
                            return "Το παιχνίδι είναι πάνω";
                        case 13: // Leikurinn er lokið.
                            return "Leikurinn er lokið";
                        case 14: // Gioco è finito.
                            return "Gioco è finito";
                        case 15: // Spēle ir beigusies.
                            return "Spēle ir beigusies";
                        case 16: // Žaidimas yra per.
                            return "Žaidimas yra per";
                        case 17:
                            return "Spel is over";
                        case 18: // Gra jest skończona.
                            return "Gra jest skończona";
                        case 19: // Jogo acabou.
                            return "Jogo acabou";
                        case 20: // Hra je u konca.
                            return "Hra je u konca";
                        case 21: //Juego ha terminado.
                            return "Juego ha terminado";
                        case 22: // Spelet är över.
                            return "Spelet är över";
                        case 23: // เกมกว่า.
                            return "เกมกว่า";
                        case 24:
                            return "Игра окончена";
                        case 25: // 游戏结束.
                            return "游戏结束";
                        case 26: // ゲームオーバー.
                            return "ゲームオーバー";
                        case 27: // 게임 오버.
                            return "게임 오버";
                        default:
                            return "Game Over";
                    }
                // Code 31 builds a multi-line help text for each language. Every branch calls
                // getText(11) twice to quote the current language's play label, and ids 4 to 23,
                // 25 to 27 and the default also call getText(17) to name the passing variant.
                // These nested calls only return literals, so recursion never goes deeper than one
                // extra call. Each call reads the same languageId, so the embedded words match the
                // surrounding language unless the nested code lacks that id.
                case 31: // User interface help.
                    // Covers every id from 1 to 27. Blank lines come from "\r\n\r\n" pieces and
                    // single breaks from "\r\n". Each bullet line starts with two dashes and two
                    // spaces.
                    switch (languageId) {
                        case 1:

                            // Ids 1 (UA), 2 (BY), 3 (KZ) and 24 (RU) write the passing variant's
                            // name into the text directly instead of calling getText(17). A change
                            // to code 17's entry for these ids is therefore not reflected here.
                            return "Інтерфейс користувача: "
                                    + "\r\n\r\n"
                                    + "--  Щоб почати гру, виберіть режим підключення (Android, Wi-Fi local, Bluetooth, Internet) і натисніть на стрілку поруч з '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Потім виберіть тип гри та натисніть на стрілку поруч з '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Перетягніть карту до середини столу, щоб зробити свій хід. "
                                    + "\r\n"
                                    + "--  Натисніть на стіл, якщо у вас немає карти, щоб додати. "
                                    + "\r\n"
                                    + "--  Перетягніть карти зі столу до себе, щоб взяти \u0457\u0445. "
                                    + "\r\n"
                                    + "--  Після того, як гра закінчена, натисніть на стіл, щоб почати нову гру."
                                    + "\r\n\r\n"
                                    + "--  У грі Перекладний - накрийте карту щоб побити її, а не перекладати на партнера.";

                        case 2:
                            // Several pieces of id 2 (BY)'s text are Unicode-escaped literals
                            // mixed with plain ones. The pieces are concatenated in order, so
                            // reordering them reorders the bullet lines.
                            return "Карыстацкі інтэрфейс: "
                                    + "\r\n\r\n"
                                    + "--  Каб пачаць гульню, абярыце рэжым падлучэння (Android, Wi-Fi local, Bluetooth, Internet) і націсніце на стрэлку побач з '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Затым выберыце тып гульні і націсніце на стрэлку побач з '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  \u041f\u0435\u0440\u0430\u0446\u044f\u0433\u043d\u0443\u0446\u044c \u043a\u0430\u0440\u0442\u0443 \u045e \u0441\u044f\u0440\u044d\u0434\u0437\u0456\u043d\u0435 \u0442\u0430\u0431\u043b\u0456\u0446\u044b, \u043a\u0430\u0431 \u0437\u0440\u0430\u0431\u0456\u0446\u044c \u0441\u0432\u043e\u0439 \u0445\u043e\u0434. "
                                    + "\r\n"
                                    + "--  Націсніце табліцу, калі ў вас няма карты, каб дадаць. "
                                    + "\r\n"
                                    + "--  \u041f\u0435\u0440\u0430\u0446\u044f\u0433\u043d\u0443\u0446\u044c \u0430\u045e\u0442\u0430\u043c\u0430\u0431\u0456\u043b\u044f\u045e \u0437 \u0442\u0430\u0431\u043b\u0456\u0446\u044b, \u043a\u0430\u0431 \u0443\u0437\u044f\u0446\u044c \u0456\u0445. "
                                    + "\r\n"
                                    + "--  \u041f\u0430\u0441\u043b\u044f \u0442\u0430\u0433\u043e, \u044f\u043a \u0433\u0443\u043b\u044c\u043d\u044f \u0441\u043a\u043e\u043d\u0447\u0430\u043d\u0430, \u043d\u0430\u0446\u0456\u0441\u043d\u0456\u0446\u0435 \u043d\u0430 \u0441\u0442\u0430\u043b\u0435, \u043a\u0430\u0431 \u043f\u0430\u0447\u0430\u0446\u044c \u043d\u043e\u0432\u0443\u044e \u0433\u0443\u043b\u044c\u043d\u044e."
                                    + "\r\n\r\n"
                                    + "--  \u0423 \u0433\u0443\u043b\u044c\u043d\u0456 \u041f\u0435\u0440\u0430\u043a\u043b\u0430\u0434\u043d\u043e\u0439 - \u043d\u0430\u043a\u0440\u044b\u0439\u0446\u0435 \u043a\u0430\u0440\u0442\u0443 \u043a\u0430\u0431 \u043f\u0430\u0431\u0456\u0446\u044c \u044f\u0435 \u0430 \u043d\u0435 \u043f\u0435\u0440\u0430\u043a\u043b\u0430\u0434\u0430\u0446\u044c \u043d\u0430 \u043f\u0430\u0440\u0442\u043d\u0451\u0440\u0430.";

                        case 3:
                            // For id 3 (KZ), getText(11) resolves to that language's own entry,
                            // because code 11 has a case 3.
                            return "Қолданушы интерфейсі: "
                                    + "\r\n\r\n"
                                    + "--  O\u0439\u044b\u043d, \u0442\u0430\u0440\u043c\u0430\u0493\u044b\u043d \u0442\u0430\u04a3\u0434\u0430\u04a3\u044b\u0437 \u049b\u043e\u0441\u044b\u043b\u044b\u043c \u0440\u0435\u0436\u0438\u043c\u0456\u043d (Android, Wi-Fi local, Bluetooth, Internet) \u0431\u0430\u0441\u0442\u0430\u0443 \u0436\u04d9\u043d\u0435 \u043a\u0435\u043b\u0435\u0441\u0456 '"
                                    + getText(11)
                                    + "' үшін көрсеткісін түртіңіз үшін ."
                                    + "\r\n"
                                    + "--  Содан кейін ойын түрін таңдаңыз және келесі '"
                                    + getText(11)
                                    + "' үшін көрсеткісін түртіңіз."
                                    + "\r\n\r\n"
                                    + "--  Сіздің қадам жасау үшін кестенің ортасында картаны сүйреңіз. "
                                    + "\r\n"
                                    + "--  Қосқыңыз жоқ карталарын болса кестені түртіңіз. "
                                    + "\r\n"
                                    + "--  \u041e\u043b\u0430\u0440\u0434\u044b \u049b\u0430\u0431\u044b\u043b\u0434\u0430\u0443\u0493\u0430 \u043a\u0435\u0441\u0442\u0435\u0434\u0435\u0433\u0456 \u0432\u0430\u0433\u043e\u043d \u0441\u04af\u0439\u0440\u0435\u04a3\u0456\u0437. "
                                    + "\r\n"
                                    + "--  Ойын аяқталғаннан кейін басқа Ойынды бастау үшін үстелге түртіңіз."
                                    + "\r\n\r\n"
                                    + "--  \u0410\u0443\u0434\u0430\u0440\u0430\u0442\u044b\u043d \u0431\u04e9\u043b\u0456\u043c\u0456\u043d\u0434\u0435 \u043e\u043d\u044b \u04b1\u0440\u044b\u043f-\u0441\u043e\u0493\u044b\u043f, \u0441\u0435\u0440\u0456\u043a\u0442\u0435\u0441\u043a\u0435 \u0431\u0435\u0440\u043c\u0435\u0443 \u04af\u0448\u0456\u043d \u043a\u0430\u0440\u0442\u0430\u043d\u044b \u0436\u0430\u0431\u044b\u04a3\u044b\u0437.";

                        case 4:
                            // Worked example: with languageId 4, getText(11) finds no case 4 in
                            // code 11 and returns the English "Play". So this translated text
                            // quotes 'Play' twice, while getText(17) does return the CZ entry,
                            // because code 17 covers id 4.
                            return "Uživatelské rozhraní: "
                                    + "\r\n\r\n"
                                    + "--  Chcete-li spustit hru, zvolte režim připojení (Android, Wi-Fi local, Bluetooth, Internet) a klepnutím na šipku vedle '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Pak zvolte typ hry a klepnutím na šipku vedle '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Přetáhněte karty do středu stolu, aby se váš pohyb. "
                                    + "\r\n"
                                    + "--  Klepněte na stůl, pokud nemáte žádné karty přidat "
                                    + "\r\n"
                                    + "--  Přetáhněte karty ze stolu, aby se jim. "
                                    + "\r\n"
                                    + "--  Jakmile hra skončí, klepněte na stole začít další hru."
                                    + "\r\n\r\n"
                                    + "--  V "
                                    + getText(17)
                                    + " zakryjte kartu, abyste ji porazili a nepřevedli ji partnerovi.";

                        case 5: // Croatian
                            // For id 5 (HR), both nested lookups find their own entries: code 11
                            // case 5 and code 17 case 5.
                            return "Korisničko sučelje: "
                                    + "\r\n\r\n"
                                    + "--  Za pokretanje igre, odaberite način povezivanja (Android, Wi-Fi local, Bluetooth, Internet) i pritisnite strelicu pokraj '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Zatim odaberite tip igre i dodirnite strelicu pored '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Povucite karticu na sredini stola kako bi vaš potez. "
                                    + "\r\n"
                                    + "--  Dodirnite stol ako nemate kartice za dodavanje. "
                                    + "\r\n"
                                    + "--  Povucite kartice iz tablice da ih se. "
                                    + "\r\n"
                                    + "--  Nakon što je igra gotova, kucnite na stolu za početak još jednu igru\u200B\u200B."
                                    + "\r\n\r\n"
                                    + "--  U "
                                    + getText(17)
                                    + " pokrijte karticu kako biste je pobijedili i ne prenijeli je partneru.";

                        case 6:
                            // Worked example for languageId 6: getText(11) returns "Afspil" and
                            // getText(17) returns "Overdrages", so the last bullet reads "--  I
                            // Overdrages skal du dække kortet ...".
                            return "Brugergrænseflade: "
                                    + "\r\n\r\n"
                                    + "--  For at starte et spil, skal du vælge tilslutning tilstand (Android, Wi-Fi local, Bluetooth, Internet), og tryk på pilen ved siden af '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Vælg derefter spiltype og tryk på pilen ved siden af '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Træk et kort til midten af bordet for at gøre din flytning. "
                                    + "\r\n"
                                    + "--  Tryk på skrivebordet, hvis du ikke har nogen kort at tilføje. "
                                    + "\r\n"
                                    + "--  Træk kortene fra bordet for at tage dem. "
                                    + "\r\n"
                                    + "--  Når spillet er slut, skal du trykke på bordet for at starte et andet spil."
                                    + "\r\n\r\n"
                                    + "--  I "
                                    + getText(17)
                                    + " skal du dække kortet for at slå det og ikke overføre det til en partner.";

                        case 7: // Estonian
                            // For id 7 (EE), code 17 returns "Vabalt", which is spliced between
                            // "Katke see " and the comma that follows.
                            return "Kasutajaliides: "
                                    + "\r\n\r\n"
                                    + "--  Et alustada mängu, valige ühenduse režiim (Android, Wi-Fi local, Bluetooth, Internet) ja puuduta noolt '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Seejärel valige mängu tüübist ja puuduta noolt '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Lohista kaardi keskel laud teha oma liikuda. "
                                    + "\r\n"
                                    + "--  Puuduta kirjutuslaud kui sul pole kaarte lisada. "
                                    + "\r\n"
                                    + "--  Lohista kaardid laualt võtta neid. "
                                    + "\r\n"
                                    + "--  Kui mäng on läbi, koputage lauale alustada uut mängu."
                                    + "\r\n\r\n"
                                    + "--  Katke see "
                                    + getText(17)
                                    + ", et võita see kaart ja mitte edastada seda partnerile.";

                        case 8: // Finnish
                            // For id 8 (FI), the variant name from getText(17) is followed
                            // directly by ": ssä", so the name sits inside the sentence rather
                            // than in quotes.
                            return "Käyttöliittymä: "
                                    + "\r\n\r\n"
                                    + "--  Kun haluat aloittaa pelin, valitse yhteyden tila (Android, Wi-Fi local, Bluetooth, Internet) ja koskettamalla nuolta '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Valitse sitten peli tyyppi ja kosketa nuolta '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Vedä kortti keskelle desk voit tehdä liikkua. "
                                    + "\r\n"
                                    + "--  Kosketa desk jos sinulla ei ole kortteja lisätä. "
                                    + "\r\n"
                                    + "--  Vedä kortit pöytään ottaa niitä. "
                                    + "\r\n"
                                    + "--  Kun peli on ohi, kosketa pöydälle aloittaa uuden pelin."
                                    + "\r\n\r\n"
                                    + "--  Peitä kortti "
                                    + getText(17)
                                    + ": ssä voittamalla se eikä siirrä sitä kumppanille.";

                        case 9: // French
                            // Id 9 (FR) gets its play label from code 11 case 9 and its variant
                            // name from code 17 case 9.
                            return "Interface utilisateur: "
                                    + "\r\n\r\n"
                                    + "--  Pour commencer une partie, sélectionnez le mode de connexion (Android, Wi-Fi local, Bluetooth, Internet) et tapez sur la flèche à côté de '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Ensuite, sélectionnez le type de jeu et tapez sur la flèche à côté de '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Faites glisser une carte au milieu du bureau pour faire de votre déménagement. "
                                    + "\r\n"
                                    + "--  Appuyez sur le bureau si vous n'avez pas de carte à ajouter. "
                                    + "\r\n"
                                    + "--  Faites glisser les cartes de la table pour les prendre. "
                                    + "\r\n"
                                    + "--  Une fois que le jeu est terminé, appuyez sur lang table pour commencer un autre jeu."
                                    + "\r\n\r\n"
                                    + "--  Dans "
                                    + getText(17)
                                    + ", couvrez la carte pour la battre et ne la transférez pas à un partenaire.";

                        case 10: // German
                            // Id 10 (DE) finds entries in both code 11 and code 17, so every
                            // nested word is in the same language.
                            return "Benutzerschnittstelle: "
                                    + "\r\n\r\n"
                                    + "--  So starten Sie ein Spiel, wählen Sie Verbindungsmodus (Android, Wi-Fi local, Bluetooth, Internet) und tippen Sie auf den Pfeil neben '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Dann Spieltyp auswählen, und tippen Sie auf den Pfeil neben  '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Ziehen Sie eine Karte in die Mitte des Schreibtisches, um Ihren Umzug machen. "
                                    + "\r\n"
                                    + "--  Tippen Sie auf den Schreibtisch, wenn Sie keine Karten hinzufügen. "
                                    + "\r\n"
                                    + "--  Ziehen Sie Karten vom Tisch, sie zu nehmen. "
                                    + "\r\n"
                                    + "--  Sobald das Spiel vorbei ist, tippen Sie auf die Tabelle, um ein anderes Spiel zu starten."
                                    + "\r\n\r\n"
                                    + "--  Bedecke in "
                                    + getText(17)
                                    + " die Karte, um sie zu schlagen, und übertrage sie nicht an einen Partner.";

                        case 11: // Greek
                            // Id 11 (GR) resolves both nested lookups to its own entries in codes
                            // 11 and 17.
                            return "Διεπαφή χρήστη: "
                                    + "\r\n\r\n"
                                    + "--  Για να ξεκινήσετε ένα παιχνίδι, επιλέξτε τη λειτουργία σύνδεσης (Android, Wi-Fi local, Bluetooth, Internet) και πατήστε στο βέλος δίπλα στο '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Στη συνέχεια, επιλέξτε τον τύπο του παιχνιδιού και πατήστε στο βέλος δίπλα στο '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Σύρετε την κάρτα στη μέση του γραφείου για να κάνει την κίνησή σας. "
                                    + "\r\n"
                                    + "--  Πατήστε το γραφείο αν δεν έχετε κάρτες για να προσθέσετε. "
                                    + "\r\n"
                                    + "--  Σύρετε τις κάρτες από το τραπέζι για να τους πάρει. "
                                    + "\r\n"
                                    + "--  Μόλις το παιχνίδι έχει τελειώσει, πατήστε πάνω στο τραπέζι για να ξεκινήσει ένα άλλο παιχνίδι."
                                    + "\r\n\r\n"
                                    + "--  Στο "
                                    + getText(17)
                                    + ", καλύψτε την κάρτα για να την κερδίσετε και να μην τη μεταφέρετε σε συνεργάτη.";

                        case 12: // Hungarian.
                            // For id 12 (HU), the variant name is followed directly by the suffix
                            // "-ben".
                            return "Felhasználói felület: "
                                    + "\r\n\r\n"
                                    + "--  Egy játék elindításához válasszuk kapcsolat üzemmód (Android, Wi-Fi local, Bluetooth, Internet), és érintse meg a mellette lévő nyílra '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Ezután válassza ki a játék típusát, és érintse meg a mellette lévő nyílra '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Húzza a kártyát a középen az asztal, hogy a lépés. "
                                    + "\r\n"
                                    + "--  Érintse meg az asztalon, ha nincs kártya hozzá. "
                                    + "\r\n"
                                    + "--  Húzza kártyákat az asztalra, hogy vigye őket. "
                                    + "\r\n"
                                    + "--  Miután a játék véget ér, érintse meg az asztalon, hogy egy másik játékot."
                                    + "\r\n\r\n"
                                    + "--  A "
                                    + getText(17)
                                    + "-ben fedje le a kártyát, hogy megverje, és ne adja át azt a partnernek.";

                        case 13: // Icelandic.
                            // Id 13 (IS) has entries in code 11 and code 17, so the nested words
                            // are its own.
                            return "Notandi tengi: "
                                    + "\r\n\r\n"
                                    + "--  Til að hefja leikinn, velja tengingu Mode (Android, Wi-Fi local, Bluetooth, Internet) og smella á örina við hliðina á '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Þá velja leik tegund og smella á örina við hliðina á '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Draga kortið til the miðja af the skrifborð til að gera hreyfa þinn. "
                                    + "\r\n"
                                    + "--  Bankaðu á skrifborðið ef þú hefur enga spil til að bæta. "
                                    + "\r\n"
                                    + "--  Dragðu spil úr borðinu til að taka þær. "
                                    + "\r\n"
                                    + "--  Þegar leiknum er lokið skaltu banka á borðið til að hefja annan leik."
                                    + "\r\n\r\n"
                                    + "--  Í "
                                    + getText(17)
                                    + " skaltu kápa á kortið til að slá það og flytja það ekki til maka.";

                        case 14: // Italian
                            // Worked example: with languageId 14, code 11 has no case 14, so both
                            // quoted play labels in this text are the English "Play". Code 17 does
                            // have case 14, so the variant name is translated.
                            return "Interfaccia utente: "
                                    + "\r\n\r\n"
                                    + "--  Per avviare un gioco, modalità di connessione select (Android, Wi-Fi local, Bluetooth, Internet) e toccare sulla freccia accanto a '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Quindi selezionare il tipo di gioco e toccare la freccia accanto a '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Trascinare una carta al centro del tavolo per fare la vostra mossa. "
                                    + "\r\n"
                                    + "--  Toccare la scrivania se non hai carte da aggiungere. "
                                    + "\r\n"
                                    + "--  Trascinare le carte dal tavolo per prendere loro. "
                                    + "\r\n"
                                    + "--  Una volta che il gioco è finito, toccare sul tavolo per iniziare un altro gioco."
                                    + "\r\n\r\n"
                                    + "--  In "
                                    + getText(17)
                                    + ", copri la carta per batterla e non trasferirla a un compagno.";

                        case 15: // Latvian.
                            // Id 15 (LV) starts its last bullet with the variant name from
                            // getText(17) right after the dashes.
                            return "Lietotāja saskarne: "
                                    + "\r\n\r\n"
                                    + "--  Lai sāktu spēli, izvēlieties savienojuma režīms (Android, Wi-Fi local, Bluetooth, Internet) un pieskarieties bultiņas blakus '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Pēc tam izvēlieties spēles veidu un pieskarieties bultiņas blakus '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Velciet karti vidū galda, lai jūsu pārvietoties. "
                                    + "\r\n"
                                    + "--  Pieskarieties galda, ja jums nav kartes, lai pievienotu. "
                                    + "\r\n"
                                    + "--  Velciet kartes no galda ņemt tos."
                                    + "\r\n\r\n"
                                    + "--  "
                                    + getText(17)
                                    + " pārsedziet karti, lai to pārspētu un nenodotu to partnerim.";

                        case 16: // Lithuanian
                            // Id 16 (LT) also puts the variant name from getText(17) first in its
                            // final bullet.
                            return "Vartotojo sąsaja: "
                                    + "\r\n\r\n"
                                    + "--  Norėdami pradėti žaidimą, pasirinkite ryšio režimas (Android, Wi-Fi local, Bluetooth, Internet) ir bakstelėkite rodyklę šalia '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Tada pasirinkite žaidimo tipas ir bakstelėkite rodyklę šalia '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Nutempkite kortelę viduryje stalo padaryti savo judėti. "
                                    + "\r\n"
                                    + "--  Bakstelėkite stalas jei jūs neturite korteles pridėti. "
                                    + "\r\n"
                                    + "--  Vilkite korteles iš lentelės į juos. "
                                    + "\r\n"
                                    + "--  Pēc tam, kad spēle ir beigusies, pieskarieties uz galda, lai sāktu citu spēli. "
                                    + "\r\n"
                                    + "--  Kai žaidimas baigiasi, bakstelėkite ant stalo, kad pradėti kitą žaidimą."
                                    + "\r\n\r\n"
                                    + "--  "
                                    + getText(17)
                                    + " uždenkite kortelę, kad ją įveiktumėte, o ne persiųskite ją partneriui.";

                        case 17: // Dutch
                            // Id 17 (NL) gets its nested words from code 11 case 17 and code 17
                            // case 17.
                            return "Gebruikersinterface: "
                                    + "\r\n\r\n"
                                    + "--  Om een spelletje, selecteert u verbinding mode (Android, Wi-Fi local, Bluetooth, Internet) en tik op het pijltje naast de '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Selecteer vervolgens type spel en tik op de pijl naast '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Sleep een kaart naar het midden van het bureau om uw verhuizing te maken. "
                                    + "\r\n"
                                    + "--  Tik op het bureau als je geen kaarten toe te voegen. "
                                    + "\r\n"
                                    + "--  Sleep kaarten van de tafel te nemen."
                                    + "\r\n\r\n"
                                    + "--  Bedek de kaart in "
                                    + getText(17)
                                    + " om deze te verslaan en niet door te geven aan een partner.";

                        case 18: // Polish
                            // Id 18 (PL) resolves both nested lookups to its own entries.
                            return "Interfejs użytkownika: "
                                    + "\r\n\r\n"
                                    + "--  Aby rozpocząć grę, wybierz Tryb połączenia (Android, Wi-Fi local, Bluetooth, Internet) i wybierz strzałkę obok '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Następnie wybierz typ gry i naciśnij na strzałkę obok '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Przeciągnij kartę na środku biurka, aby wykonać ruch. "
                                    + "\r\n"
                                    + "--  Dotknij biurko, jeśli nie masz karty dodać. "
                                    + "\r\n"
                                    + "--  Przeciągnij karty ze stołu, aby je zabrać. "
                                    + "\r\n"
                                    + "--  Gdy gra jest skończona, stuknij w tabeli, aby rozpocząć kolejną grę."
                                    + "\r\n\r\n"
                                    + "--  W "
                                    + getText(17)
                                    + " zakryj kartę, by ją pokonać, a nie przenieść do partnera.";

                        case 19: // Portuguese
                            // Id 19 (PT) has entries in both code 11 and code 17.
                            return "Interface com o usuário: "
                                    + "\r\n\r\n"
                                    + "--  Para iniciar um jogo, selecione Modo de conexão (Android, Wi-Fi local, Bluetooth, Internet) e toque na seta ao lado de '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Em seguida, selecione o tipo de jogo e toque na seta ao lado de '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Arraste um cartão para o meio da mesa para fazer a sua jogada. "
                                    + "\r\n"
                                    + "--  Toque na mesa, se você não tiver nenhum card para adicionar. "
                                    + "\r\n"
                                    + "--  Arraste as cartas da mesa para levá-los. "
                                    + "\r\n"
                                    + "--  Assim que o jogo acabou, toque em cima da mesa para começar outro jogo."
                                    + "\r\n\r\n"
                                    + "--  Em "
                                    + getText(17)
                                    + ", cubra o cartão para vencê-lo e não o transfira para um parceiro.";

                        case 20: // Slovak.
                            // Worked example: with languageId 20, code 11 has no case 20, so both
                            // quoted labels read "Play". Code 17's case 20 supplies the variant
                            // name.
                            return "Užívateľské rozhranie: "
                                    + "\r\n\r\n"
                                    + "--  Ak chcete spustiť hru, vyberte režim pripojenia (Android, Wi-Fi local, Bluetooth, Internet) a kliknutím na šípku vedľa '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Potom vyberte typ hry a kliknutím na šípku vedľa '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Pretiahnite karty do stredu stola, aby sa váš pohyb. "
                                    + "\r\n"
                                    + "--  Kliknite na stôl, ak nemáte žiadne karty pridať "
                                    + "\r\n"
                                    + "--  Pretiahnite karty zo stola, aby sa im. "
                                    + "\r\n"
                                    + "--  Akonáhle hra skončí, kliknite na stole začať ďalšiu hru."
                                    + "\r\n\r\n"
                                    + "--  V "
                                    + getText(17)
                                    + " pokryte kartu, aby ju porazila a nepreneste ju do partnera.";

                        case 21: // Spanish
                            // Id 21 (ES) finds entries in codes 11 and 17.
                            return "Interfaz de usuario: "
                                    + "\r\n\r\n"
                                    + "--  Para iniciar un juego, seleccione el modo de conexión (Android, Wi-Fi local, Bluetooth, Internet) y pulse en la flecha situada junto a '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  A continuación, seleccione el tipo de juego y toque en la flecha situada junto a '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Arrastre una tarjeta a la mitad de la mesa para hacer su movimiento. "
                                    + "\r\n"
                                    + "--  Toque en la recepción si no tienes cartas que añadir. "
                                    + "\r\n"
                                    + "--  Arrastra las cartas de la mesa para tomar ellos. "
                                    + "\r\n"
                                    + "--  Una vez que el juego ha terminado, toque en lang mesa para empezar otro juego."
                                    + "\r\n\r\n"
                                    + "--  En "
                                    + getText(17)
                                    + ", cubra la tarjeta para batirla y no la transfiera a un compañero.";

                        case 22: // Swedish
                            // Id 22 (SE) finds entries in codes 11 and 17.
                            return "Användargränssnitt: "
                                    + "\r\n\r\n"
                                    + "--  För att starta ett spel väljer anslutningsläge (Android, Wi-Fi local, Bluetooth, Internet) och knacka på pilen bredvid '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Välj sedan speltyp och knacka på pilen bredvid '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Dra ett kort i mitten av bordet för att göra ditt drag. "
                                    + "\r\n"
                                    + "--  Tryck på skrivbordet om du inte har några kort att lägga. "
                                    + "\r\n"
                                    + "--  Dra kort från bordet för att ta dem. "
                                    + "\r\n"
                                    + "--  När spelet är över, knacka på bordet för att starta ett annat spel."
                                    + "\r\n\r\n"
                                    + "--  I "
                                    + getText(17)
                                    + " täcker du kortet för att slå det och överför det inte till en partner.";

                        case 23:
                            // Id 23 (TH) mixes plain and escaped literal pieces. They are joined
                            // in the order written.
                            return "ส่วนติดต่อผู้ใช้: "
                                    + "\r\n\r\n"
                                    + "--  เพื่อเริ่มเกมให้เลือกโหมดการเชื่อมต่อ (Android, Wi-Fi local, Bluetooth, Internet) และแตะที่ลูกศรถัดจาก '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  จากนั้นเลือกประเภทของเกมและแตะที่ลูกศรถัดจาก '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  ลากการ์ดไปตรงกลางของโต๊ะที่จะให้ย้ายของคุณ "
                                    + "\r\n"
                                    + "--  \u0e41\u0e15\u0e30\u0e17\u0e35\u0e48\u0e42\u0e15\u0e4a\u0e30\u0e16\u0e49\u0e32\u0e04\u0e38\u0e13\u0e21\u0e35\u0e1a\u0e31\u0e15\u0e23\u0e17\u0e35\u0e48\u0e08\u0e30\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e44\u0e21\u0e48 "
                                    + "\r\n"
                                    + "--  \u0e25\u0e32\u0e01\u0e01\u0e32\u0e23\u0e4c\u0e14\u0e08\u0e32\u0e01\u0e15\u0e32\u0e23\u0e32\u0e07\u0e08\u0e30\u0e1e\u0e32\u0e1e\u0e27\u0e01\u0e40\u0e02\u0e32  "
                                    + "\r\n"
                                    + "--  \u0e40\u0e21\u0e37\u0e48\u0e2d\u0e40\u0e01\u0e21\u0e08\u0e30\u0e08\u0e1a\u0e25\u0e07\u0e41\u0e15\u0e30\u0e1a\u0e19\u0e42\u0e15\u0e4a\u0e30\u0e17\u0e35\u0e48\u0e08\u0e30\u0e40\u0e23\u0e34\u0e48\u0e21\u0e15\u0e49\u0e19\u0e40\u0e01\u0e21\u0e2d\u0e37\u0e48\u0e19"
                                    + "\r\n\r\n"
                                    + "--  ใน "
                                    + getText(17)
                                    + " ปกการ์ดเพื่อเอาชนะและไม่ถ่ายโอนไปยังพันธมิตร";

                        case 24: // Russian
                            // Like ids 1 to 3, id 24 (RU) names the variant inline instead of
                            // calling getText(17).
                            return "Пользовательский интерфейс: "
                                    + "\r\n\r\n"
                                    + "--  Чтобы начать игру, выберите режим подключения (Android, Wi-Fi local, Bluetooth, Internet) и нажмите на стрелку рядом с '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Затем выберите тип игры и нажмите на стрелку рядом с '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Перетащите карту к середине стола, чтобы сделать свой ход. "
                                    + "\r\n"
                                    + "--  Нажмите на стол, если у вас нет карты, чтобы добавить. "
                                    + "\r\n"
                                    + "--  Перетащите карты со стола к себе, чтобы взять их. "
                                    + "\r\n"
                                    + "--  После того, как игра закончена, нажмите на стол, чтобы начать новую игру."
                                    + "\r\n\r\n"
                                    + "--  В игре Переводной - накройте карту чтобы побить ее, а не переводить на партнера.";

                        case 25: // Chinese
                            // Id 25 (CN) uses full-width punctuation in its literals and no ASCII
                            // period after the quoted labels.
                            return "用户界面 "
                                    + "\r\n\r\n"
                                    + "--  要开始游戏，请选择连接方式 (Android, Wi-Fi local, Bluetooth, Internet) 并点击旁边的箭头 '"
                                    + getText(11)
                                    + "'"
                                    + "\r\n"
                                    + "--  然后选择游戏类型，然后点击旁边的箭头，以 '"
                                    + getText(11)
                                    + "'"
                                    + "\r\n\r\n"
                                    + "--  卡拖动到桌子的中间，使您的举动 "
                                    + "\r\n"
                                    + "--  点选桌面，如果你没有卡的补充 "
                                    + "\r\n"
                                    + "--  从表中拖动卡服药 "
                                    + "\r\n"
                                    + "--  一旦游戏结束，请点选在桌子上，开始另一场比赛"
                                    + "\r\n\r\n"
                                    + "--  在"
                                    + getText(17)
                                    + "中，覆盖该卡以击败它而不将其转移给合作伙伴。";

                        case 26: // Japanese
                            // In id 26 (JP), the quoted play label is followed directly by the
                            // rest of the clause, so the quote sits mid-sentence.
                            return "ユーザー·インターフェース "
                                    + "\r\n\r\n"
                                    + "--  ゲーム、選択接続モードを(Android, Wi-Fi local, Bluetooth, Internet)と '"
                                    + getText(11)
                                    + "' の横にある矢印をタップします"
                                    + "\r\n"
                                    + "--  そして、ゲームの種類を選択し、'"
                                    + getText(11)
                                    + "' の横にある矢印をタップ"
                                    + "\r\n\r\n"
                                    + "--  あなたの動きをするために機の真ん中にカードをドラッグします "
                                    + "\r\n"
                                    + "--  追加するカードが無い場合は、機をタップします "
                                    + "\r\n"
                                    + "--  それらを取るために、テーブルからカードをドラッグします "
                                    + "\r\n"
                                    + "--  ゲームが終了すると、別のゲームを開始するためにテーブルの上をタップします"
                                    + "\r\n\r\n"
                                    + "--  "
                                    + getText(17)
                                    + "では、カードを覆ってそれを破って相手に譲渡しないでください。";

                        case 27: // Korean
                            // Id 27 (KR) places each quoted label before the verb phrase, and the
                            // variant name starts the last bullet.
                            return "사용자 인터페이스: "
                                    + "\r\n\r\n"
                                    + "--  게임을 선택 연결 모드를 (Android, Wi-Fi local, Bluetooth, Internet) 및 '"
                                    + getText(11)
                                    + "' 옆에있는 화살표를 누르십시오"
                                    + "\r\n"
                                    + "--  그런 다음 게임 유형을 선택하고 '"
                                    + getText(11)
                                    + "' 옆에있는 화살표를 누릅니다"
                                    + "\r\n\r\n"
                                    + "--  당신의 이동을 할 수있는 책상의 중앙에 카드를 드래그합니다 "
                                    + "\r\n"
                                    + "--  당신이 추가 할 카드가없는 경우에 책상을 누릅니다 "
                                    + "\r\n"
                                    + "--  데리고 테이블에서 카드를 드래그합니다 "
                                    + "\r\n"
                                    + "--  게임이 끝나면, 또 다른 게임을 시작하기 위해 테이블\u200B\u200B에 누릅니다"
                                    + "\r\n\r\n"
                                    + "--  "
                                    + getText(17)
                                    + "에서는 카드를 감싸서 상대방에게 넘겨주지 마십시오.";

                        default:
                            // Used for languageId 0 and out-of-range ids. Here the variant name
                            // from getText(17) is wrapped in single quotes, unlike the translated
                            // branches. With languageId 0, getText(17) returns "Passing", so the
                            // last line reads "--  When playing 'Passing' - cover the card ...".
                            return "User interface: "
                                    + "\r\n\r\n"
                                    + "--  To start a game, select connection mode (Android, Wi-Fi local, Bluetooth, Internet) and tap on the arrow button next to '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n"
                                    + "--  Then select game mode and tap on the arrow button next to '"
                                    + getText(11)
                                    + "'."
                                    + "\r\n\r\n"
                                    + "--  Drag a card to the middle of the table to make your move. "
                                    + "\r\n"
                                    + "--  Tap the table if you have no cards to add. "
                                    + "\r\n"
                                    + "--  Drag cards from the table to take them. "
                                    + "\r\n"
                                    + "--  Once the game is over, tap on the table to start another game."
                                    + "\r\n\r\n"
                                    + "--  When playing '"
                                    + getText(17)
                                    + "' - cover the card to beat it, and not to pass to your partner.";
                    }
                // Code 32 has a label for every id 1 to 27. Most entries end with a colon, but ids
                // 23, 25 and 26 do not.
                case 32: // Feedback request.
                    switch (languageId) {
                        case 1:
                            return "Ваша думка дуже важлива для нас. Розкажіть, будь ласка, як ми можемо покращити цей додаток:";
                        case 2:
                            return "Ваша меркаванне вельмі важна для нас. Калі ласка, раскажыце нам, як мы можам палепшыць гэта дадатак:";
                        case 3:
                            // Escaped literal for id 3 (KZ). The colon at the end is part of the
                            // escaped text.
                            return "\u0421\u0456\u0437\u0434\u0456\u04a3 \u043f\u0456\u043a\u0456\u0440\u0456\u04a3\u0456\u0437 \u0431\u0456\u0437 \u04af\u0448\u0456\u043d \u04e9\u0442\u0435 \u043c\u0430\u04a3\u044b\u0437\u0434\u044b \u0431\u043e\u043b\u044b\u043f \u0442\u0430\u0431\u044b\u043b\u0430\u0434\u044b. \u0411\u0456\u0437 \u043e\u0441\u044b \u049b\u043e\u043b\u0434\u0430\u043d\u0431\u0430\u043d\u044b \u0436\u0430\u049b\u0441\u0430\u0440\u0442\u0443\u044b \u043c\u04af\u043c\u043a\u0456\u043d \u049b\u0430\u043b\u0430\u0439 \u0430\u0439\u0442\u044b\u043f \u0431\u0435\u0440\u0456\u04a3\u0456\u0437\u0448\u0456:";
                        case 4:
                            return "Váš názor je pro nás důležitý. Prosím, řekněte nám, jak můžeme vylepšit tuto aplikaci:";
                        case 5:
                            return "Vaše mišljenje nam je važno. Recite nam kako možemo poboljšati ovaj zahtjev:";
                        case 6:
                            return "Din mening er vigtig for os. Fortæl os hvordan vi kan forbedre denne ansøgning:";
                        case 7:
                            return "Sinu arvamus on meile oluline. Palun ütle meile, kuidas me saame parandada seda taotlust:";
                        case 8:
                            return "Mielipiteesi on meille tärkeä. Kerro meille, kuinka voimme parantaa tätä sovellusta:";
                        case 9:
                            return "Votre opinion est importante pour nous. S'il vous plaît dites-nous comment nous pouvons améliorer cette application:";
                        case 10:
                            return "Ihre Meinung ist uns wichtig. Bitte sagen Sie uns, wie können wir diese Anwendung zu verbessern:";
                        case 11:
                            return "Η γνώμη σας είναι σημαντική για εμάς. Παρακαλώ πείτε μας πώς μπορούμε να βελτιώσουμε αυτή την εφαρμογή:";
                        case 12:
                            return "Az Ön véleménye fontos számunkra. Kérjük, mondja el, hogyan tudjuk javítani ezt az alkalmazást:";
                        case 13: // Þín skoðun er mikilvæg fyrir okkur. Vinsamlegast segðu okkur hvernig við getum bætt þetta forrit:
                            return "Þín skoðun er mikilvæg fyrir okkur. Vinsamlegast segðu okkur hvernig við getum bætt þetta forrit:";
                        case 14: // La tua opinione è importante per noi. Si prega di dirci come possiamo migliorare questa applicazione:
                            return "La tua opinione è importante per noi. Si prega di dirci come possiamo migliorare questa applicazione:";
                        case 15: // Jūsu viedoklis mums ir ļoti svarīgs. Lūdzu, pastāstiet mums, kā mēs varam uzlabot šo pieteikumu:
                            return "Jūsu viedoklis mums ir ļoti svarīgs. Lūdzu, pastāstiet mums, kā mēs varam uzlabot šo pieteikumu:";
                        case 16: // Jūsų nuomonė mums yra labai svarbi. Prašome pranešti mums, kaip mes galime pagerinti šią programą:
                            return "Jūsų nuomonė mums yra labai svarbi. Prašome pranešti mums, kaip mes galime pagerinti šią programą:";
                        case 17:
                            return "Jouw mening is belangrijk voor ons. Vertel ons hoe we deze toepassing kunnen verbeteren:";
                        case 18: // Twoja opinia jest dla nas ważna. Proszę nam powiedzieć, w jaki sposób możemy poprawić tę aplikację:
                            return "Twoja opinia jest dla nas ważna. Proszę nam powiedzieć, w jaki sposób możemy poprawić tę aplikację:";
                        case 19: // A sua opinião é importante para nós. Por favor, diga-nos como podemos melhorar esta aplicação:
                            return "A sua opinião é importante para nós. Por favor, diga-nos como podemos melhorar esta aplicação:";
                        case 20: // Váš názor je pre nás dôležitý. Prosím, povedzte nám, ako môžeme vylepšiť túto aplikáciu:
                            return "Váš názor je pre nás dôležitý. Prosím, povedzte nám, ako môžeme vylepšiť túto aplikáciu:";
                        case 21:
                            return "Tu opinión es importante para nosotros. Por favor, díganos cómo podemos mejorar esta aplicación:";
                        case 22: // Din åsikt är viktig för oss. Tala om för oss hur vi kan förbättra den här ansökan:
                            return "Din åsikt är viktig för oss. Tala om för oss hur vi kan förbättra den här ansökan:";
                        case 23: // ความเห็นของคุณเป็นสิ่งสำคัญที่เรา กรุณาบอกเราว่าเราสามารถปรับปรุงโปรแกรมนี้
                            return "ความเห็นของคุณเป็นสิ่งสำคัญที่เรา กรุณาบอกเราว่าเราสามารถปรับปรุงโปรแกรมนี้";
                        case 24: // Ваше мнение очень важно для нас. Расскажите, пожалуйста, как мы можем улучшить это приложение:
                            return "Ваше мнение очень важно для нас. Расскажите, пожалуйста, как мы можем улучшить это приложение:";
                        case 25: // 您的意见对我们很重要。请告诉我们，我们如何才能改善此应用程序
                            return "您的意见对我们很重要。请告诉我们，我们如何才能改善此应用程序";
                        case 26: // あなたの意見は私達にとって重要である。我々は、このアプリケーションを改善する方法を教えてください
                            return "あなたの意見は私達にとって重要である。我々は、このアプリケーションを改善する方法を教えてください";
                        case 27: // 당신의 의견은 우리에게 매우 중요합니다. 우리는이 응용 프로그램을 개선 할 수있는 방법을 알려주십시오.
                            return "당신의 의견은 우리에게 매우 중요합니다. 우리는이 응용 프로그램을 개선 할 수있는 방법을 알려주십시오.";
                        default: // English.
                            return "Your opinion is important to us.  Please tell us how we can improve this application:";
                    }
                // For code 33, ids 6 (DK) and 15 (LV) have no label and show the English default.
                case 33: // Send.
                    switch (languageId) {
                        case 1:
                            return "Відправити";
                        case 2:
                            return "\u0410\u0434\u043f\u0440\u0430\u0432\u0456\u0446\u044c";
                        case 3:
                            return "\u0416\u0456\u0431\u0435\u0440\u0443";
                        case 4:
                            return "Odeslat";
                        case 5:
                            return "Pošalji";
                        case 7:
                            return "Saada";
                        case 8:
                            return "Lähetä";
                        case 9:
                            return "Envoyer";
                        case 10:
                            return "Senden";
                        case 11:
                            return "Αποστολή";
                        case 12:
                            return "Küldeni";
                        case 13: // Senda.
                            return "Senda";
                        case 14: // Invia.
                            return "Invia";
                        case 16: // Siųsti.
                            return "Siųsti";
                        case 17:
                            return "Verzenden";
                        case 18: // Wyślij.
                            return "Wyślij";
                        case 19: // Enviar.
                            return "Enviar";
                        case 20: // Odoslať.
                            return "Odoslať";
                        case 21: // Enviar.
                            return "Enviar";
                        case 22: // Sänd.
                            return "Sänd";
                        case 23: // ส่ง.
                            return "ส่ง";
                        case 24:
                            return "Послать";
                        case 25: // 发送.
                            return "发送";
                        case 26: // 送信.
                            return "送信";
                        case 27: // 보내기.
                            return "보내기";
                        default:
                            return "Send";
                    }
                // Codes 34 to 37 behave like codes 1 to 3: an empty string for any languageId,
                // with no fallback and no logging.
                case 34: // Neutral.
                    return "";
                case 35: // Neutral.
                    return "";
                case 36: // Neutral.
                    return "";
                case 37: // Neutral.
                    return "";
                // Code 38 has an entry for every id 1 to 27.
                case 38: // To all.
                    switch (languageId) {
                        case 1:
                            return "Всім гравцям";
                        case 2:
                            return "Для ўсіх";
                        case 3:
                            return "Барлық үшін";
                        case 4:
                            return "Pro všechny hráče";
                        case 5:
                            return "Za sve igrače";
                        case 6:
                            return "Til alle spillere";
                        case 7:
                            return "Et kõik mängijad";
                        case 8:
                            return "Kaikille pelaajille";
                        case 9:
                            return "Pour tous les joueurs";
                        case 10:
                            return "Für alle Spieler";
                        case 11:
                            return "Σε όλους τους παίκτες";
                        case 12:
                            return "A játékosoknak";
                        case 13: // Fyrir alla spilara.
                            return "Fyrir alla spilara";
                        case 14: // A tutti i giocatori.
                            return "A tutti i giocatori";
                        case 15: // Visiem spēlētājiem.
                            return "Visiem spēlētājiem";
                        case 16:
                            return "Visiems žaidėjams";
                        case 17:
                            return "Voor alle spelers";
                        case 18: // Dla wszystkich graczy.
                            return "Dla wszystkich graczy";
                        case 19: // Para todos os jogadores.
                            return "Para todos os jogadores";
                        case 20: // Pre všetkých hráčov.
                            return "Pre všetkých hráčov";
                        case 21:
                            return "A todos los jugadores";
                        case 22: // Till alla spelare.
                            return "Till alla spelare";
                        case 23: // เพื่อให้ผู้เล่นทุกคน.
                            return "เพื่อให้ผู้เล่นทุกคน";
                        case 24:
                            return "Всем игрокам";
                        case 25: // 给所有玩家.
                            return "给所有玩家";
                        case 26: // すべてのプレーヤーに.
                            return "すべてのプレーヤーに";
                        case 27: // 모든 선수.
                            return "모든 선수";
                        default:
                            return "To All";
                    }
                // Code 39 has entries for ids 1 to 27. Like code 27, each message splits into two
                // lines at a carriage return and line feed.
                case 39: // Out of memory.
                    switch (languageId) {
                        case 1:
                            return "Недостатньо пам'яті! \r\nБудь ласка, перезавантажте пристрій. ";
                        case 2:
                            return "Не хапае памяці! \r\nКалі ласка, перазагрузіце прыладу. ";
                        case 3:
                            return "\u0416\u0430\u0434 \u0436\u0435\u0442\u043a\u0456\u043b\u0456\u043a\u0441\u0456\u0437! \r\n\u049a\u04b1\u0440\u044b\u043b\u0493\u044b\u043d\u044b \u049b\u0430\u0439\u0442\u0430 \u0456\u0441\u043a\u0435 \u049b\u043e\u0441\u044b\u04a3\u044b\u0437. ";
                        case 4:
                            return "Nedostatek paměti! \r\nProsím, restartujte zařízení. ";
                        case 5:
                            return "Od memorije! \r\nMolimo, ponovno pokrenite uređaj. ";
                        case 6:
                            return "Ud af hukommelse! \r\nVenligst, genstarte enheden. ";
                        case 7:
                            return "Mälu on otsas! \r\nPalun taaskäivitage seade. ";
                        case 8:
                            return "Muisti loppui! \r\nOle hyvä, käynnistä laite. ";
                        case 9:
                            return "De mémoire! \r\nS'il vous plaît, redémarrez votre appareil. ";
                        case 10:
                            return "Aus der Erinnerung! \r\nBitte starten Sie Ihr Gerät. ";
                        case 11:
                            return "Εκτός από τη μνήμη! \r\nΠαρακαλώ, κάντε επανεκκίνηση της συσκευής σας. ";
                        case 12:
                            return "Elfogyott a memória! \r\nKérjük, indítsa újra a készüléket. ";
                        case 13: // Út af minni.
                            return "Út af minni! \r\nVinsamlegast endurræsa tækið. ";
                        case 14: // Memoria insufficiente.
                            return "Memoria insufficiente! \r\nSi prega, riavviare il dispositivo. ";
                        case 15: // No atmiņas.
                            return "No atmiņas! \r\nLūdzu, restartējiet ierīci. ";
                        case 16: // Iš atminties.
                            return "Iš atminties! \r\nPrašome iš naujo paleisti įrenginį. ";
                        case 17:
                            return "Onvoldoende geheugen! \r\nGelieve, start uw apparaat. ";
                        case 18: // Z pamięci.
                            return "Z pamięci! \r\nProszę ponownie uruchomić urządzenie. ";
                        case 19: // Sem memória.
                            return "Sem memória! \r\nPor favor, reinicie o dispositivo. ";
                        case 20: // Nedostatok pamäti.
                            return "Nedostatok pamäti! \r\nProsím, reštartujte zariadenie. ";
                        case 21: // Fuera de lang memoria.
                            return "Fuera de lang memoria! \r\nPor favor, reinicie el dispositivo. ";
                        case 22: // Slut på minne.
                            return "Slut på minne! \r\nVänligen, starta enheten. ";
                        case 23: // ออกจากหน่วยความจำ.
                            return "ออกจากหน่วยความจำ \r\nโปรดรีสตาร์ทอุปกรณ์ของคุณ ";
                        case 24:
                            return "Недостаточно памяти! \r\nПожалуйста, перезагрузите устройство. ";
                        case 25: // 内存不足.
                            return "内存不足 \r\n请重新启动设备 ";
                        case 26: // メモリが不足.
                            return "メモリが不足 \r\n、お使いのデバイスを再起動してください ";
                        case 27: // 메모리가 부족합니다.
                            return "메모리가 부족합니다 \r\n기기를 다시 시작하십시오 ";
                        default: // English.
                            return "Out of memory! \r\nPlease, restart your device. ";
                    }
                // Code 40 splices the app name, read from Android string resources, into most
                // entries. Ids 11 (GR), 14 (IT), 17 (NL), 18 (PL), 19 (PT), 26 (JP) and 27 (KR)
                // return plain literals and never touch GameCore.gameTable.
                case 40: // New version is available.
                    switch (languageId) {
                        case 1:
                            // The app name is looked up on every call through gameTable's Context.
                            // If gameTable, or the Context it returns, were null, Java would throw
                            // a NullPointerException, which the catch at the end turns into a
                            // logged "Error" result.
                            return "Нова версія " + GameCore.gameTable.getContext().getString(R.string.app_name) + " доступна для завантаження.";
                        case 2:
                            return "Новая версія " + GameCore.gameTable.getContext().getString(R.string.app_name) + " даступная для запампоўкі.";
                        case 3:
                            // For id 3 (KZ), the app name comes first, and the literal follows it
                            // with no separating space.
                            return GameCore.gameTable.getContext().getString(R.string.app_name) + "Жаңа нұсқа жүктеу үшін қол жетімді.";
                        case 4:
                            return "Nová verze " + GameCore.gameTable.getContext().getString(R.string.app_name) + " je k dispozici ke stažení.";
                        case 5:
                            return "Nova verzija " + GameCore.gameTable.getContext().getString(R.string.app_name) + " je dostupna za preuzimanje.";
                        case 6:
                            return "Ny version af " + GameCore.gameTable.getContext().getString(R.string.app_name) + " er tilgængelig for download.";
                        case 7:
                            return "Uus versioon " + GameCore.gameTable.getContext().getString(R.string.app_name) + " on allalaadimiseks saadaval.";
                        case 8:
                            return "Uusi versio " + GameCore.gameTable.getContext().getString(R.string.app_name) + " on ladattavissa.";
                        case 9:
                            return "Nouvelle version de " + GameCore.gameTable.getContext().getString(R.string.app_name) + " est disponible pour téléchargement.";
                        case 10:
                            return "Neue Version von " + GameCore.gameTable.getContext().getString(R.string.app_name) + " ist für Download.";
                        case 11:
                            // Id 11 (GR) returns a fixed sentence with no app name, so this branch
                            // works even before GameCore.gameTable is set.
                            return "Νεα εκδοση του προγραμματος είναι διαθέσιμη για κατέβασμα από.";
                        case 12:
                            return "Új verziója " + GameCore.gameTable.getContext().getString(R.string.app_name) + " letölthető.";
                        case 13:
                            return "Ný útgáfa af " + GameCore.gameTable.getContext().getString(R.string.app_name) + " er hægt að sækja.";
                        case 14: // La nuova versione del programma e’ disponibile per lo scaricamento.
                            return "La nuova versione del programma e’ disponibile per lo scaricamento.";
                        case 15:
                            return "Jaunā versija " + GameCore.gameTable.getContext().getString(R.string.app_name) + " ir pieejama lejupielādei.";
                        case 16:
                            return "Nauja versija " + GameCore.gameTable.getContext().getString(R.string.app_name) + " galima atsisi\u00f8sti.";
                        case 17:
                            return "Nieuwe versie van het programma is beschikbaar voor download.";
                        case 18: // Nowa wersja programu jest dostępna do pobrania.
                            return "Nowa wersja programu jest dostępna do pobrania.";
                        case 19: // Nova versão do programa está disponível para download.
                            return "Nova versão do programa está disponível para download.";
                        case 20:
                            return "Nová verzia " + GameCore.gameTable.getContext().getString(R.string.app_name) + " je k dispozícii na stiahnutie.";
                        case 21:
                            return "Nueva versión del " + GameCore.gameTable.getContext().getString(R.string.app_name) + " está disponible para la descarga.";
                        case 22:
                            return "Ny version av " + GameCore.gameTable.getContext().getString(R.string.app_name) + " finns för nedladdning.";
                        case 23:
                            return "เวอร์ชั่นใหม่ของ " + GameCore.gameTable.getContext().getString(R.string.app_name) + " คือสามารถดาวน์โหลดได้.";
                        case 24:
                            return "Новая версия " + GameCore.gameTable.getContext().getString(R.string.app_name) + " доступна для загрузки.";
                        case 25:
                            // Id 25 (CN) wraps the app name between two literal pieces with no
                            // spaces. The trailing space is part of the second literal.
                            return "新的" + GameCore.gameTable.getContext().getString(R.string.app_name) + "版本可从在Google Play下载 ";
                        case 26: // 新しいバージョンがダウンロード可能です.
                            return "新しいバージョンがダウンロード可能です";
                        case 27: // 새 버전을 다운로드 할 수 있습니다.
                            return "새 버전을 다운로드 할 수 있습니다";
                        default: // English.
                            // Used for languageId 0 and invalid ids. This default also needs
                            // GameCore.gameTable to be reachable, so the fallback path itself can
                            // end in the catch block.
                            return "New version of " + GameCore.gameTable.getContext().getString(R.string.app_name) + " is available for download.";
                    }
                // For code 41, id 20 (SK) has no label and gets the English default. Ids 4 to 27
                // otherwise each have their own entry.
                case 41: // Statistics
                    switch (languageId) {
                        case 1:
                            return "Статистика";
                        case 2:
                            return "Статыстыка";
                        case 3:
                            return "Статистика";
                        case 4:
                            return "Statistiky";
                        case 5:
                            return "Statistika";
                        case 6:
                            return "Statistik";
                        case 7:
                            return "Statistika";
                        case 8:
                            return "Tilastot";
                        case 9:
                            return "Statistiques";
                        case 10:
                            return "Statistik";
                        case 11:
                            return "Στατιστικά στοιχεία";
                        case 12:
                            return "Statisztika";
                        case 13:
                            return "Tölfræði";
                        case 14:
                            return "Statistiche";
                        case 15: // Statistika
                            return "Statistika";
                        case 16: // Statistika
                            return "Statistika";
                        case 17:
                            return "Statistieken";
                        case 18:
                            return "Statystyki";
                        case 19:
                            return "Estatísticas";
                        case 21:
                            return "Estadísticas";
                        case 22:
                            return "Statistik";
                        case 23: // สถิติ
                            return "สถิติ";
                        case 24:
                            return "Статистика";
                        case 25:
                            return "统计";
                        case 26:
                            return "統計";
                        case 27: // 통계
                            return "통계";
                        default: // English.
                            return "Statistics";
                    }
                // Code 42 has an entry for every id 1 to 27.
                case 42: // Number of games played.
                    switch (languageId) {
                        case 1:
                            return "Ігри";
                        case 2:
                            return "Гульняў";
                        case 3:
                            // Escaped literal for id 3 (KZ). Edit it only with complete four-digit
                            // escapes.
                            return "\u0410\u0442\u049b\u0430\u0440\u0434\u044b";
                        case 4:
                            return "Hrál";
                        case 5:
                            return "Igre";
                        case 6:
                            return "Spil";
                        case 7:
                            return "Mängitud";
                        case 8:
                            return "Pelit";
                        case 9:
                            return "Jeux";
                        case 10:
                            return "Spiele";
                        case 11:
                            return "Παιχνίδια";
                        case 12:
                            return "Játékok";
                        case 13:
                            return "Leikir";
                        case 14:
                            return "Giochi";
                        case 15:
                            return "Spēles";
                        case 16: // Žaidimai
                            return "Žaidimai";
                        case 17:
                            return "Spelen";
                        case 18:
                            return "Gry";
                        case 19:
                            return "Jogado";
                        case 20:
                            return "Hral";
                        case 21:
                            return "Juegos";
                        case 22:
                            return "Spel";
                        case 23: // เล่น
                            return "เล่น";
                        case 24:
                            return "Игр";
                        case 25:
                            return "游戏";
                        case 26:
                            return "ゲーム";
                        case 27: // 게임
                            return "게임";
                        default: // English.
                            return "Played";
                    }
                // Code 43 has an entry for every id 1 to 27.
                case 43: // Number of games won.
                    switch (languageId) {
                        case 1:
                            return "Перемог";
                        case 2:
                            // This literal mixes Unicode escapes with a typed character at its
                            // end. It is one constant all the same.
                            return "\u0412\u044b\u0439\u0433\u0440\u0430\u043do";
                        case 3:
                            return "Жеңіс";
                        case 4:
                            return "Vítězství";
                        case 5:
                            return "Pobjeda";
                        case 6:
                            return "Sejre";
                        case 7:
                            return "Võite";
                        case 8:
                            return "Voitot";
                        case 9:
                            return "Victoires";
                        case 10:
                            return "Siege";
                        case 11:
                            return "Νίκες";
                        case 12:
                            return "Győzelmek";
                        case 13:
                            return "Sigra";
                        case 14:
                            return "Vittorie";
                        case 15:
                            return "Uzvaras";
                        case 16: // Pergalės
                            return "Pergalės";
                        case 17:
                            return "Overwinningen";
                        case 18:
                            return "Zwycięstwa";
                        case 19:
                            return "Vitórias";
                        case 20:
                            return "Víťazstvo";
                        case 21:
                            return "Victorias";
                        case 22:
                            return "Segrar";
                        case 23: // ชัยชนะ
                            return "ชัยชนะ";
                        case 24:
                            return "Побед";
                        case 25:
                            return "胜利";
                        case 26:
                            return "勝利";
                        case 27: // 승리
                            return "승리";
                        default: // English.
                            return "Won";
                    }
                // Code 44 covers ids 1 to 27. Ids 4, 6, 10, 13, 17, 19 and 20 return the same
                // Latin-script word through seven separate labels, so a shared change must be made
                // in each of them.
                case 44: // Score.
                    switch (languageId) {
                        case 1:
                            return "Рейтинг";
                        case 2:
                            return "Рахунак";
                        case 3:
                            return "Гол";
                        case 4:
                            return "Rating";
                        case 5:
                            return "Ocjena";
                        case 6:
                            return "Rating";
                        case 7:
                            return "Hinnang";
                        case 8:
                            return "Arvostelu";
                        case 9:
                            return "Note";
                        case 10:
                            return "Rating";
                        case 11:
                            return "Αξιολόγηση";
                        case 12:
                            return "Értékelés";
                        case 13:
                            return "Rating";
                        case 14:
                            return "Valutazione";
                        case 15:
                            return "Vērtējums";
                        case 16:
                            return "Vertinimas";
                        case 17:
                            return "Rating";
                        case 18:
                            return "Ocena";
                        case 19:
                            return "Rating";
                        case 20:
                            return "Rating";
                        case 21:
                            return "Clasificación";
                        case 22:
                            return "Betyg";
                        case 23: // อันดับ
                            return "อันดับ";
                        case 24:
                            return "Рейтинг";
                        case 25:
                            return "投资评级";
                        case 26:
                            return "評価";
                        case 27: // 평가
                            return "평가";
                        default: // English.
                            return "Score";
                    }
                // Code 45 has entries for ids 1 to 27. Most end with a colon, but ids 23, 25, 26
                // and 27 do not.
                case 45: // This is the best result on the net.
                    switch (languageId) {
                        case 1:
                            return "Кращий результат в мережі:";
                        case 2:
                            // Escaped literals for ids 2 (BY) and 3 (KZ). Both end in a colon like
                            // most entries of this code.
                            return "\u041b\u0435\u043f\u0448\u044b \u0432\u044b\u043d\u0456\u043a \u0443 \u0441\u0435\u0442\u043a\u0456:";
                        case 3:
                            return "\u0416\u0435\u043b\u0456\u0434\u0435\u0433\u0456 \u0435\u04a3 \u0436\u0430\u049b\u0441\u044b \u043d\u04d9\u0442\u0438\u0436\u0435:";
                        case 4:
                            return "Nejlepší výsledek na internetu:";
                        case 5:
                            return "Najbolji rezultat na internetu:";
                        case 6:
                            return "Det bedste resultat på nettet:";
                        case 7:
                            return "Parima tulemuse net:";
                        case 8:
                            return "Paras tulos netto:";
                        case 9:
                            return "Le meilleur résultat sur le net:";
                        case 10:
                            return "Das beste Ergebnis auf dem Netz:";
                        case 11:
                            return "Το καλύτερο αποτέλεσμα για την καθαρή:";
                        case 12:
                            return "A legjobb eredményt a neten:";
                        case 13:
                            return "Bestum árangri á netinu:";
                        case 14:
                            return "Il miglior risultato in rete:";
                        case 15: // Labākais rezultāts neto:
                            return "Labākais rezultāts neto:";
                        case 16: // Geriausias rezultatas neto:
                            return "Geriausias rezultatas neto:";
                        case 17:
                            return "Het beste resultaat op het net:";
                        case 18: // Najlepszy wynik w sieci:
                            return "Najlepszy wynik w sieci:";
                        case 19: // O melhor resultado na net:
                            return "O melhor resultado na net:";
                        case 20: // Najlepší výsledok na internete:
                            return "Najlepší výsledok na internete:";
                        case 21: // El mejor resultado en la red:
                            return "El mejor resultado en la red:";
                        case 22: // Det bästa resultatet på nätet:
                            return "Det bästa resultatet på nätet:";
                        case 23:
                            return "ผลดีที่สุดในสุทธิ";
                        case 24:
                            return "Лучший результат в сети:";
                        case 25: // 在网络上的最好成绩.
                            return "在网络上的最好成绩";
                        case 26: // ネット上で最高の結果.
                            return "ネット上で最高の結果";
                        case 27: // 그물에 최상의 결과.
                            return "그물에 최상의 결과";
                        default: // English.
                            return "The best result on the net:";
                    }
                // Code 46 has an entry for every id 1 to 27.
                case 46: // The partner has gone fishing.
                    switch (languageId) {
                        case 1:
                            return "Партнер пішов на риболовлю.";
                        case 2:
                            return "Партнёр пайшоў на рыбалку.";
                        case 3:
                            return "Серіктес балық аулау кетті.";
                        case 4:
                            return "Partner jel na ryby.";
                        case 5:
                            return "Partner je otišao u ribolov.";
                        case 6:
                            return "Partneren er gået fiskeri.";
                        case 7:
                            return "Partner on läinud kalapüüki.";
                        case 8:
                            return "Kumppani on kalassa.";
                        case 9:
                            return "Le partenaire a allé à la pêche.";
                        case 10:
                            return "Der Partner hat die Fischerei weg.";
                        case 11:
                            return "Ο εταίρος έχει πάει ψάρεμα.";
                        case 12:
                            return "A partner ment halászat.";
                        case 13:
                            return "The félagi hefur farið veiðar.";
                        case 14:
                            return "Il partner è andato a pescare.";
                        case 15:
                            return "Partneris devies makšķerēt.";
                        case 16:
                            return "Partneris dingo žvejyba.";
                        case 17:
                            return "De partner is gegaan vissen.";
                        case 18:
                            return "Partner poszedł na ryby.";
                        case 19:
                            return "O parceiro foi pescar.";
                        case 20:
                            return "Partner išiel na ryby.";
                        case 21:
                            return "La pareja ha ido a pescar.";
                        case 22:
                            return "Partnern har gått fiske.";
                        case 23:
                            // Escaped literal for id 23 (TH). It has no trailing period, unlike
                            // most entries of this code.
                            return "\u0e04\u0e19\u0e17\u0e35\u0e48\u0e44\u0e14\u0e49\u0e44\u0e1b\u0e15\u0e01\u0e1b\u0e25\u0e32";
                        case 24:
                            return "Партнер пошел на рыбалку.";
                        case 25:
                            return "合作伙伴已经钓鱼";
                        case 26:
                            return "パートナーは釣りに行ってきました";
                        case 27:
                            return "파트너 낚시를 갔다";
                        default: // English.
                            return "The partner has gone fishing.";
                    }
                // Code 47 has an entry for every id 1 to 27. Code 31's help text states the same
                // idea in its own wording rather than calling getText(47).
                case 47: // Tap on the table to start another game.
                    switch (languageId) {
                        case 1:
                            return "Натисніть на стіл, щоб почати нову гру.";
                        case 2:
                            return "Націсніце на стол, каб пачаць новую гульню.";
                        case 3:
                            return "Басқа ойынды бастау үшін үстелге түртіңіз";
                        case 4:
                            return "Klepnutím na stole začít další hru.";
                        case 5:
                            return "Dodirnite na stolu za početak još jednu igru.";
                        case 6:
                            return "Tryk på bordet for at starte et nyt spil.";
                        case 7:
                            return "Koputage lauale alustada uut mängu.";
                        case 8:
                            return "Napauttamalla pöydälle aloittaa uuden pelin.";
                        case 9:
                            return "Appuyez sur la table pour lancer un autre jeu.";
                        case 10:
                            return "Tippen Sie auf den Tisch, um ein anderes Spiel zu starten.";
                        case 11:
                            return "Πατήστε πάνω στο τραπέζι για να ξεκινήσει ένα άλλο παιχνίδι.";
                        case 12:
                            return "Koppintson az asztalra, hogy kezdeni egy másik játékot.";
                        case 13:
                            return "Tappa á borðið til að hefja annan leik.";
                        case 14:
                            return "Toccare sul tavolo per iniziare un altro gioco.";
                        case 15:
                            return "Pieskarieties uz galda, lai sāktu citu spēli.";
                        case 16:
                            return "Bakstelėkite ant stalo pradėti kitą žaidimą.";
                        case 17:
                            return "Tik op de tafel om een ander spel te starten.";
                        case 18:
                            return "Dotknij na stole, aby rozpocząć kolejną grę.";
                        case 19:
                            return "Toque na mesa para iniciar outro jogo.";
                        case 20:
                            return "Kliknutím na stole začať ďalšiu hru.";
                        case 21:
                            return "Toque en la mesa para iniciar otro juego.";
                        case 22:
                            return "Peka på bordet för att starta ett annat spel.";
                        case 23:
                            return "แตะบนโต๊ะเพื่อเริ่มเกมใหม่";
                        case 24:
                            return "Нажмите на стол, чтобы начать игру.";
                        case 25:
                            return "点击表格开始另一个游戏";
                        case 26:
                            return "別のゲームを開始するには、テーブルをタップします";
                        case 27:
                            return "다른 게임을 시작하려면 테이블을 탭하십시오";
                        default: // English.
                            return "Tap on the table to start another game.";
                    }
                // Code 48 has an entry for every id 1 to 27. Ids 25, 26 and 27 return text without
                // a question mark.
                case 48: // Exit application?
                    switch (languageId) {
                        case 1:
                            return "Вже йдеш?";
                        case 2:
                            // Escaped literal for id 2 (BY), ending in a question mark.
                            return "\u0412\u044b\u0445\u0430\u0434 \u0437 \u043f\u0440\u044b\u043a\u043b\u0430\u0434\u0430\u043d\u043d\u044f?";
                        case 3:
                            return "Шығу қолдану?";
                        case 4:
                            return "Close aplikace?";
                        case 5:
                            return "Zatvori prijava?";
                        case 6:
                            return "Luk ansøgning?";
                        case 7:
                            return "Sulgen rakenduse?";
                        case 8:
                            return "Sulje sovellus?";
                        case 9:
                            return "Fermer l'application?";
                        case 10:
                            return "Beendet werden?";
                        case 11:
                            return "Κλείστε εφαρμογή;";
                        case 12:
                            return "Bezár alkalmazás?";
                        case 13: // Loka umsókn?
                            return "Loka umsókn?";
                        case 14: // Chiudi applicazione?
                            return "Chiudi applicazione?";
                        case 15: // Close pieteikums?
                            return "Close pieteikums?";
                        case 16: // Uždaryti taikymas?
                            return "Uždaryti taikymas?";
                        case 17:
                            return "Sluit de toepassing?";
                        case 18:
                            return "Zamknąć program?";
                        case 19:
                            return "Fechar aplicação?";
                        case 20:
                            return "Close aplikácie?";
                        case 21:
                            return "Cerrar aplicación?";
                        case 22:
                            return "Nära ansökan?";
                        case 23: // แอปพลิเคชันปิด?
                            return "แอปพลิเคชันปิด?";
                        case 24:
                            return "Уже уходишь?";
                        case 25: // 关闭应用程序.
                            return "关闭应用程序";
                        case 26: // 閉じるアプリケーション.
                            return "閉じるアプリケーション";
                        case 27: // 닫기 응용 프로그램.
                            return "닫기 응용 프로그램";
                        default: // English.
                            return "Exit application?";
                    }
                // For code 49, only ids 1, 2, 3, 11, 12, 16, 18, 21 and 23 to 27 have labels. Ids
                // 4 to 10, 13 to 15, 17, 19, 20 and 22 fall to the English default. The labels are
                // not in numeric order, which does not matter to a switch.
                case 49: // "Team".
                    switch (languageId) {
                        case 1:
                        // Ids 1 (UA) and 3 (KZ) share this return through stacked labels. Id 24
                        // (RU) returns equal text through its own label further down.
                        case 3:
                            return "Команда";
                        case 2:
                            return "Каманда";
                        case 16:
                            return "Komanda";
                        case 18: // "Zespół".
                            return "Zespół";
                        case 21: // "Equipo".
                            return "Equipo";
                        case 11:
                            // Escaped literal for id 11 (GR). Its first character is written
                            // separately from the escapes.
                            return "O\u03bc\u03ac\u03b4\u03b1";
                        case 12: // "Csapat".
                            return "Csapat";
                        case 23:
                            return "ทีม";
                        case 24:
                            return "Команда";
                        case 25:
                            return "团队";
                        case 26:
                            return "チーム";
                        case 27:
                            return "팀";
                        default: // English.
                            return "Team";
                    }
                // Code 50 builds a prompt naming two fields, using getText(70) for the first and
                // getText(29) for the second, both in the current languageId. Neither nested code
                // calls getText again, so the recursion ends there. Example: with languageId 9,
                // code 70 has no case 9 and gives "Photo", while code 29 gives "Mon nom", so the
                // result is "S'il vous plaît remplir les champs Photo et Mon nom".
                case 50: // Please fill in fields {1} and {2).
                    switch (languageId) {
                        case 1:
                            // The connecting word between the two field names is part of each
                            // language's literals, so the nested lookups only supply the names
                            // themselves.
                            return "Будь ласка, заповніть поля " + getText(70) + " і " + getText(29);
                        case 2:
                            return "Калі ласка, запоўніце палі ў " + getText(70) + " і " + getText(29);
                        case 3:
                            // For id 3 (KZ), the two field names sit mid-sentence, with the verb
                            // in a trailing literal.
                            return "Кен " + getText(70) + " және " + getText(29) + " толтырыңыз";
                        case 4:
                            return "Vyplňte prosím polích a " + getText(70) + " " + getText(29);
                        case 5:
                            return "Molimo Vas da ispunite polja " + getText(70) + " i " + getText(29);
                        case 6:
                            return "Udfyld venligst felter " + getText(70) + " og " + getText(29);
                        case 7:
                            return "Palun täitke väljad " + getText(70) + " ja " + getText(29);
                        case 8:
                            return "Täytä kentät " + getText(70) + " ja " + getText(29);
                        case 9:
                            return "S'il vous plaît remplir les champs " + getText(70) + " et " + getText(29);
                        case 10:
                            return "Bitte füllen Sie Felder " + getText(70) + " und " + getText(29);
                        case 11:
                            return "Παρακαλώ συμπληρώστε τα πεδία " + getText(70) + " και " + getText(29);
                        case 12:
                            return "Mezők kitöltése kötelező " + getText(70) + " és a " + getText(29);
                        case 13:
                            return "Vinsamlegast fylliðu í reitina " + getText(70) + " og " + getText(29);
                        case 14:
                            return "Si prega di compilare i campi " + getText(70) + " e " + getText(29);
                        case 15:
                            return "Lūdzu, aizpildiet lauki " + getText(70) + " un " + getText(29);
                        case 16:
                            return "Prašome užpildyti srityse " + getText(70) + " " + getText(29);
                        case 17:
                            // For id 17 (NL), the verb comes after both field names, in a third
                            // literal piece.
                            return "Gelieve velden " + getText(70) + " en " + getText(29) + " vullen";
                        case 18:
                            return "Prosimy o wypełnienie pól " + getText(70) + " i " + getText(29);
                        case 19:
                            return "Por favor, preencha os campos de " + getText(70) + " e " + getText(29);
                        case 20:
                            return "Vyplňte prosím poliach a " + getText(70) + " " + getText(29);
                        case 21:
                            return "Por favor, rellene los campos " + getText(70) + " y " + getText(29);
                        case 22:
                            return "Fyll i fält " + getText(70) + " och " + getText(29);
                        case 23:
                            return "กรุณากรอกข้อมูลในช่อง " + getText(70) + " และ " + getText(29);
                        case 24:
                            return "Пожалуйста, заполните поля " + getText(70) + " и " + getText(29);
                        case 25:
                            return "请填写领域" + getText(70) + "和" + getText(29);
                        case 26:
                            // For id 26 (JP), the pieces are joined with no spaces, and the ending
                            // comes after the second name.
                            return "フィールドの" + getText(70) + "と" + getText(29) + "にご記入ください";
                        case 27:
                            return "필드의 " + getText(70) + " 및 " + getText(29) + " 해주세요";
                        default: // English.
                            // Worked example for languageId 0: getText(70) returns "Photo" and
                            // getText(29) returns "My Name", giving "Please fill in fields Photo
                            // and My Name".
                            return "Please fill in fields " + getText(70) + " and " + getText(29);
                    }
                // Code 51 covers ids 1 to 27. Ids 7 (EE) and 8 (FI) share one return through
                // stacked labels.
                case 51: // Invite.
                    switch (languageId) {
                        case 1:
                            return "Запросити";
                        case 2:
                            return "Запрасіць";
                        case 3:
                            return "Шақыру";
                        case 4:
                            return "Pozvat";
                        case 5:
                            return "Pozivamo";
                        case 6:
                            return "Inviter";
                        case 7:
                        // Stacked labels: case 7 falls into case 8's return.
                        case 8:
                            return "Kutsu";
                        case 9:
                            return "Invitez";
                        case 10:
                            return "Einladen";
                        case 11:
                            return "Πρόσκληση";
                        case 12:
                            return "Hívd meg";
                        case 13:
                            return "Bjóða";
                        case 14:
                            return "Invita";
                        case 15:
                            return "Uzaicināt";
                        case 16:
                            return "Pakviesti";
                        case 17:
                            return "Nodigen";
                        case 18:
                            return "Zaproś";
                        case 19:
                            return "Convidar";
                        case 20:
                            return "Pozvať";
                        case 21:
                            return "Invitar";
                        case 22:
                            return "Bjud in";
                        case 23:
                            return "เชิญ";
                        case 24:
                            return "Пригласить";
                        case 25:
                            return "邀请";
                        case 26:
                            return "招待";
                        case 27:
                            return "초대";
                        default: // English.
                            return "Invite";
                    }
                // Code 52 has an entry for every id 1 to 27. Id 17 (NL) returns text equal to the
                // English default, but through its own label.
                case 52: // Join.
                    switch (languageId) {
                        case 1:
                            return "Приєднатися";
                        case 2:
                            return "Далучайцеся";
                        case 3:
                            return "Қосылыңыз";
                        case 4:
                            return "Připojte se";
                        case 5:
                            return "Pridružite";
                        case 6:
                            return "Deltag";
                        case 7:
                            return "Liitu";
                        case 8:
                            return "Liity";
                        case 9:
                            return "Rejoignez";
                        case 10:
                            return "Registriert";
                        case 11:
                            return "Γίνετε μέλος";
                        case 12:
                            return "Csatlakozz";
                        case 13:
                            return "Þátt";
                        case 14:
                            return "Partecipa";
                        case 15:
                            return "Pievienoties";
                        case 16:
                            return "Prisijungti";
                        case 17:
                            return "Join";
                        case 18:
                            return "Dołącz";
                        case 19:
                            return "Junte-se";
                        case 20:
                            return "Pripojte sa";
                        case 21:
                            return "Unirse";
                        case 22:
                            return "Gå med";
                        case 23:
                            return "ร่วม";
                        case 24:
                            return "Присоединиться";
                        case 25:
                            return "加入";
                        case 26:
                            return "参加します";
                        case 27:
                            return "가입";
                        default: // English.
                            return "Join";
                    }
                // Code 53 has an entry for every id 1 to 27.
                case 53: // Play against your smartphone!
                    switch (languageId) {
                        case 1:
                            return "Грай проти свого смартфона!";
                        case 2:
                            // Escaped literal for id 2 (BY). Id 24 (RU) below also uses an escaped
                            // literal, with its first character typed separately.
                            return "\u0413\u0443\u043b\u044f\u0446\u044c \u0441\u0443\u043f\u0440\u0430\u0446\u044c \u0432\u0430\u0448\u0430\u0433\u0430 \u0441\u043c\u0430\u0440\u0442\u0444\u043e\u043d\u0430!";
                        case 3:
                            return "Смартфонға қарсы ойнау!";
                        case 4:
                            return "Hrát proti váš smartphone!";
                        case 5:
                            return "Igrajte protiv vašeg smartphone!";
                        case 6:
                            return "Spil mod din smartphone!";
                        case 7:
                            return "Mängida oma nutitelefoni!";
                        case 8:
                            return "Pelaa vastaan älypuhelimeen!";
                        case 9:
                            return "Jouer contre votre smartphone!";
                        case 10:
                            return "Spielen Sie gegen Ihr Smartphone!";
                        case 11:
                            return "Παίξτε ενάντιον του smartphone σας!";
                        case 12:
                            return "Játssz a smartphone!";
                        case 13:
                            return "Spila á móti smartphone!";
                        case 14:
                            return "Gioca contro il vostro smartphone!";
                        case 15:
                            return "Spēlē pret savu viedtālruni!";
                        case 16:
                            return "Žaisti prieš savo išmaniajame telefone!";
                        case 17:
                            return "Speel tegen je smartphone!";
                        case 18:
                            return "Zagraj przeciwko smartfonie!";
                        case 19:
                            return "Jogar contra o seu smartphone!";
                        case 20:
                            return "Hrať proti váš smartphone!";
                        case 21:
                            return "Juega contra su smartphone!";
                        case 22:
                            return "Spela mot din smartphone!";
                        case 23:
                            return "เล่นกับมาร์ทโฟนของคุณ";
                        case 24:
                            return "C\u0440\u0430\u0437\u0438\u043c\u0441\u044f \u0441\u043e \u0441\u043c\u0430\u0440\u0442\u0444\u043e\u043d\u043e\u043c!";
                        case 25:
                            return "对阵您的智能手机";
                        case 26:
                            return "スマートフォンと対戦";
                        case 27:
                            return "스마트 폰에 플레이";
                        default: // English.
                            return "Play against your smartphone!";
                    }
                // Code 54 has an entry for every id 1 to 27. Each result keeps the fixed word
                // Bluetooth, apart from the texts for ids 25, 26 and 27.
                case 54: // Connect to a partner via Bluetooth and try your hand!
                    switch (languageId) {
                        case 1:
                            return "Підключайся до партнера через Bluetooth і спробуй свої сили!";
                        case 2:
                            return "Падключэнне да партнёра з дапамогай Bluetooth і паспрабаваць свае сілы!";
                        case 3:
                            return "Bluetooth арқылы серіктес қосыл және қолын көріңіз!";
                        case 4:
                            return "Připojení přes Bluetooth na partnera a vyzkoušet si!";
                        case 5:
                            return "Povezivanje preko Bluetootha s partnerom i okušati!";
                        case 6:
                            return "Tilslut via Bluetooth til en partner og prøv din hånd!";
                        case 7:
                            return "Ühendage Bluetoothi oma partnerile ja proovida kätt!";
                        case 8:
                            return "Yhdistä Bluetoothin kautta kumppani ja kokeilla käsi!";
                        case 9:
                            return "Connectez-vous via Bluetooth à un partenaire et tentez votre chance!";
                        case 10:
                            return "Verbinden über Bluetooth an einen Partner und versuchen Sie Ihr Glück!";
                        case 11:
                            return "Συνδέστε μέσω Bluetooth με κάποιο σύντροφο και δοκιμάστε το χέρι σας!";
                        case 12:
                            return "A Bluetooth-csatlakozás a partnere, és próbálja meg a kezét!";
                        case 13:
                            return "Tengjast í gegnum Bluetooth í félagi og reyna hönd þína!";
                        case 14:
                            return "Connessione via Bluetooth ad un partner e provare la vostra mano!";
                        case 15:
                            return "Savienojumu, izmantojot Bluetooth partneri un izmēģināt savu roku!";
                        case 16:
                            return "Prijunkite Bluetooth ryšiu su partneriu ir išbandyti savo jėgas!";
                        case 17:
                            return "Verbinden via Bluetooth naar een partner en probeer je hand!";
                        case 18:
                            return "Połączyć przez Bluetooth do partnera i spróbuj swoich sił!";
                        case 19:
                            return "Conectar via Bluetooth para um parceiro e tentar a sua mão!";
                        case 20:
                            return "Pripojenie cez Bluetooth na partnera a vyskúšať si!";
                        case 21:
                            return "Conexión vía Bluetooth a un compañero y probar su mano!";
                        case 22:
                            return "Anslut via Bluetooth till en partner och prova!";
                        case 23:
                            return "เชื่อมต่อผ่าน Bluetooth พันธมิตรและลองใช้มือของคุณ";
                        case 24:
                            // Escaped literal for id 24 (RU), with the word Bluetooth written in
                            // plain characters between the escapes.
                            return "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0439\u0441\u044f \u043a \u043f\u0430\u0440\u0442\u043d\u0451\u0440\u0443 \u0447\u0435\u0440\u0435\u0437 Bluetooth \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439 \u0441\u0432\u043e\u0438 \u0441\u0438\u043b\u044b!";
                        case 25:
                            return "通过蓝牙连接到一个合作伙伴，并尝试你的手";
                        case 26:
                            return "パートナーにBluetooth経由で接続して、あなたの手を試してみてください";
                        case 27:
                            return "파트너에 블루투스를 통해 연결하고 손을 시도";
                        default: // English.
                            return "Connect to a partner via Bluetooth and try your hand!";
                    }
                // Code 55 has an entry for every id 1 to 27.
                case 55: // Play with your friends, acquaintances, colleagues over the Internet!
                    switch (languageId) {
                        case 1:
                            return "Грай з друзями, знайомими, колегами через Інтернет!";
                        case 2:
                            return "Гуляйце з сябрамі, знаёмымі, калегамі праз Інтэрнэт!";
                        case 3:
                            // Escaped literal for id 3 (KZ). It ends with an exclamation mark like
                            // most entries of this code.
                            return "\u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0430\u0440\u049b\u044b\u043b\u044b \u0441\u0456\u0437\u0434\u0456\u04a3 \u0434\u043e\u0441\u0442\u0430\u0440\u044b, \u0442\u0430\u043d\u044b\u0441\u0442\u0430\u0440\u044b, \u04d9\u0440\u0456\u043f\u0442\u0435\u0441\u0442\u0435\u0440\u0456\u043c\u0435\u043d \u043e\u0439\u043d\u0430\u0443!";
                        case 4:
                            return "Hrajte si se svými přáteli, známými, kolegy prostřednictvím internetu!";
                        case 5:
                            return "Igrajte se s prijateljima, poznanicima, kolegama preko Interneta!";
                        case 6:
                            return "Leg med dine venner, bekendte, kolleger over internettet!";
                        case 7:
                            return "Esita oma sõbrad, tuttavad, kolleegid üle interneti!";
                        case 8:
                            return "Pelata kavereiden kanssa, tuttavat, kollegat Internetissä!";
                        case 9:
                            return "Jouez avec vos amis, connaissances, collègues sur Internet!";
                        case 10:
                            return "Spielen Sie mit Ihren Freunden, Bekannten, Kollegen über das Internet!";
                        case 11:
                            return "Παίξτε με τους φίλους, γνωστούς, συναδέλφους σας μέσω του Internet!";
                        case 12:
                            return "Játssz a barátok, ismerősök, kollégák az interneten!";
                        case 13:
                            return "Leika við vini þína, kunningja, samstarfsmanna á Netinu!";
                        case 14:
                            return "Gioca con i tuoi amici, conoscenti, colleghi su Internet!";
                        case 15:
                            return "Spēlē ar draugiem, paziņām, kolēģiem, izmantojot internetu!";
                        case 16:
                            return "Žaisk su draugais, pažįstamais, kolegomis per internetą!";
                        case 17:
                            return "Speel met je vrienden, kennissen, collega's via het internet!";
                        case 18:
                            return "Graj z przyjaciółmi, znajomych, kolegów przez Internet!";
                        case 19:
                            return "Jogue com seus amigos, conhecidos, colegas através da Internet!";
                        case 20:
                            return "Hrajte sa so svojimi priateľmi, známymi, kolegami prostredníctvom internetu!";
                        case 21:
                            return "Juega con tus amigos, conocidos, compañeros de trabajo a través de Internet!";
                        case 22:
                            return "Spela med dina vänner, bekanta, kollegor över Internet!";
                        case 23:
                            return "เล่นกับเพื่อนของคุณคนรู้จักเพื่อนร่วมงานผ่านทางอินเทอร์เน็ต";
                        case 24:
                            return "Играй с друзьями, знакомыми, коллегами через Интернет!";
                        case 25:
                            return "与你的朋友，熟人，同事在互联网上播放";
                        case 26:
                            return "インターネット上であなたの友人、知人、同僚とプレイ";
                        case 27:
                            return "인터넷을 통해 친구, 지인, 동료들과 함께 플레이";
                        default: // English.
                            return "Play with your friends, acquaintances, colleagues over the Internet!";
                    }
                // Code 56 has an entry for every id 1 to 27. Ids 23, 25, 26 and 27 end without an
                // exclamation mark.
                case 56: // Connect with friends to the same Wi-Fi router and have fun together!
                    switch (languageId) {
                        case 1:
                            return "Підключайтеся з друзями до одного Wi-Fi роутера і весело проводьте час разом!";
                        case 2:
                            return "Кантактуйце з сябрамі ў той жа Wi-Fi маршрутызатар і весяліцца разам!";
                        case 3:
                            return "Сол Wifi маршрутизатор достарыңызбен қосыңыз және бірге көңілді!";
                        case 4:
                            return "Spojte se s přáteli na stejné Wi-Fi router a bavit spolu!";
                        case 5:
                            return "Povežite se s prijateljima u istoj Wi-Fi router i zabavite se zajedno!";
                        case 6:
                            return "Slut med venner til det samme Wi-Fi-router og have det sjovt sammen!";
                        case 7:
                            return "Ühenda sõbrad sama Wi-Fi ruuter ja lõbutseda koos!";
                        case 8:
                            return "Yhteyttä ystäviin samaan Wi-Fi-reititin ja pitää hauskaa yhdessä!";
                        case 9:
                            return "Connectez-vous avec des amis au même routeur Wi-Fi et d'avoir du plaisir ensemble!";
                        case 10:
                            return "Mit Freunden in Verbindung zu dem gleichen WLAN-Router und gemeinsam Spaß haben!";
                        case 11:
                            return "Συνδεθείτε με τους φίλους με το ίδιο δρομολογητή Wi-Fi και να διασκεδάσουμε όλοι μαζί!";
                        case 12:
                            return "Kapcsolatba barát ugyanazon a Wi-Fi router és szórakozni együtt!";
                        case 13:
                            return "Tengjast með vinum í sama Wi-Fi leið og hafa gaman saman!";
                        case 14:
                            return "Connettiti con gli amici allo stesso router Wi-Fi e divertirsi insieme!";
                        case 15:
                            return "Sazinieties ar draugiem uz to pašu Wi-Fi maršrutētāju un ir jautri kopā!";
                        case 16:
                            return "Susisiekti su draugais to paties Wi-Fi maršrutizatorius ir smagiai kartu!";
                        case 17:
                            return "Verbinden met vrienden op hetzelfde Wi-Fi-router en veel plezier samen!";
                        case 18:
                            return "Połączyć się z przyjaciółmi do samego routera Wi-Fi i baw się razem!";
                        case 19:
                            return "Conecte-se com amigos para o mesmo roteador Wi-Fi e se divertir juntos!";
                        case 20:
                            return "Spojte sa s priateľmi na rovnakej Wi-Fi router a baviť spolu!";
                        case 21:
                            return "Conéctate con amigos al mismo router Wi-Fi y se divierten juntos!";
                        case 22:
                            return "Anslut med vänner till samma Wi-Fi-router och ha roligt tillsammans!";
                        case 23:
                            return "เชื่อมต่อกับเพื่อน ๆ ที่จะเหมือนกันเราเตอร์ Wi-Fi และมีความสุขด้วยกัน";
                        case 24:
                            return "Подключайтесь с друзьями к одному Wi-Fi роутеру и весело проводите время вместе!";
                        case 25:
                            return "与朋友在同一Wi-Fi路由器，并有共同的乐趣";
                        case 26:
                            return "同じのWi-Fiルータに友人と接続し、一緒に楽しい時を過ごします";
                        case 27:
                            return "같은 와이파이 라우터에 친구와 연결하고 함께 재미를";
                        default: // English.
                            return "Connect with friends to the same Wi-Fi router and have fun together!";
                    }
                // Code 57 has an entry for every id 1 to 27. The Latin- and Cyrillic-script
                // results start in lower case and have no subject of their own.
                case 57: // would like to join for a game.
                    switch (languageId) {
                        case 1:
                            return "хоче приєднатися до гри.";
                        case 2:
                            return "хацеў бы далучыцца да гульні.";
                        case 3:
                            return "ойын үшін қосылуға өткім келеді.";
                        case 4:
                            return "chce připojit ke hře.";
                        case 5:
                            return "želi pridružiti u igri.";
                        case 6:
                            return "ønsker at deltage i et spil.";
                        case 7:
                            return "tahab liituda mängu.";
                        case 8:
                            return "haluaa liittyä peliin.";
                        case 9:
                            return "veut se joindre à un match.";
                        case 10:
                            return "will für ein spiel beitreten.";
                        case 11:
                            return "επιθυμεί να ενταχθεί για ένα παιχνίδι.";
                        case 12:
                            return "csatlakozni akar egy játékot.";
                        case 13:
                            return "vill ganga fyrir leik.";
                        case 14:
                            return "vuole unirsi per un gioco.";
                        case 15:
                            return "vēlas pievienoties par spēli.";
                        case 16:
                            return "nori prisijungti į žaidimą.";
                        case 17:
                            return "wil om mee te doen voor een spel.";
                        case 18:
                            return "chce dołączyć do gry.";
                        case 19:
                            return "quer participar de um jogo.";
                        case 20:
                            return "chce pripojiť k hre.";
                        case 21:
                            return "quiere unirse para un juego.";
                        case 22:
                            return "vill ansluta sig till ett spel.";
                        case 23:
                            return "ต้องการเข้าร่วมสำหรับการเล่นเกม";
                        case 24:
                            return "хочет присоединиться к игре.";
                        case 25:
                            return "想加入一个游戏";
                        case 26:
                            return "ゲームに参加したい";
                        case 27:
                            return "게임에 참여하고 싶다.";
                        default: // English.
                            return "would like to join for a game.";
                    }
                // Code 58 has an entry for every id 1 to 27.
                case 58: // Reject.
                    switch (languageId) {
                        case 1:
                            return "Відхилити";
                        case 2:
                            return "Адхіліць";
                        case 3:
                            return "Қабылдамау";
                        case 4:
                            return "Odmítnout";
                        case 5:
                            return "Odbiti";
                        case 6:
                            return "Afvise";
                        case 7:
                            return "Keeldu";
                        case 8:
                            return "Hylätä";
                        case 9:
                            return "Rejeter";
                        case 10:
                            return "Ablehnen";
                        case 11:
                            return "Απορρίπτω";
                        case 12:
                            return "Elutasít";
                        case 13:
                            return "Hafna";
                        case 14:
                            return "Rifiutare";
                        case 15:
                            return "Noraidīt";
                        case 16: // Atmesti
                            return "Atmesti";
                        case 17:
                            return "Weigeren";
                        case 18:
                            return "Odrzucać";
                        case 19:
                            return "Rejeitar";
                        case 20:
                            return "Odmietnuť";
                        case 21:
                            return "Rechazar";
                        case 22:
                            return "Avvisa";
                        case 23:
                            return "ปฏิเสธ";
                        case 24:
                            return "Отклонить";
                        case 25:
                            return "拒绝";
                        case 26:
                            return "拒否する";
                        case 27:
                            return "받지 않다";
                        default: // English.
                            return "Reject";
                    }
                // Code 59 has an entry for every id 1 to 27. Ids 23 (TH) and 25 (CN) return text
                // equal to their code 58 entries.
                case 59: // Rejected.
                    switch (languageId) {
                        case 1:
                            return "Відхилено";
                        case 2:
                            return "Адхілена";
                        case 3:
                            return "Қабылданбаған";
                        case 4:
                            return "Odmítnuta";
                        case 5:
                            return "Odbijen";
                        case 6:
                            return "Afvist";
                        case 7:
                            return "Tagasi";
                        case 8:
                            return "Ôfwiisd";
                        case 9:
                            return "Rejeté";
                        case 10:
                            return "Abgelehnt";
                        case 11:
                            return "Απορρίφθηκε";
                        case 12:
                            return "Elutasították";
                        case 13:
                            return "Hafnað";
                        case 14:
                            return "Respinto";
                        case 15:
                            return "Noraidīts";
                        case 16: // Atstumtas
                            return "Atstumtas";
                        case 17:
                            return "Verworpen";
                        case 18:
                            return "Odrzucone";
                        case 19:
                            return "Rejeitado";
                        case 20:
                            return "Odmietnutá";
                        case 21:
                            return "Rechazado";
                        case 22:
                            return "Avvisade";
                        case 23:
                            return "ปฏิเสธ";
                        case 24:
                            return "Отклонено";
                        case 25:
                            return "拒绝";
                        case 26:
                            return "拒否されました";
                        case 27:
                            return "거절 됨";
                        default: // English.
                            return "Rejected";
                    }
                // Code 60 has an entry for every id 1 to 27. Most results end with a colon, but
                // ids 23, 25, 26 and 27 have none.
                case 60: // Gender.
                    switch (languageId) {
                        case 1:
                            return "Стать:";
                        case 2:
                            // Escaped literal for id 2 (BY), ending in a colon.
                            return "\u041f\u0430\u0434\u043b\u043e\u0433\u0443:";
                        case 3:
                            return "Гендерлік:";
                        case 4:
                            return "Pohlaví:";
                        case 5:
                            return "Spol:";
                        case 6:
                            return "Køn:";
                        case 7:
                            return "Sugu:";
                        case 8:
                            return "Geslacht:";
                        case 9:
                            return "Le genre:";
                        case 10:
                            return "Geschlecht:";
                        case 11:
                            return "Γένος:";
                        case 12:
                            return "Nem:";
                        case 13:
                            return "Kyn:";
                        case 14:
                            return "Genere:";
                        case 15:
                            return "Dzimums:";
                        case 16:
                            return "Lytis:";
                        case 17:
                            return "Geslacht:";
                        case 18:
                            return "Płeć:";
                        case 19:
                            return "Gênero:";
                        case 20:
                            return "Rod:";
                        case 21:
                            return "Género:";
                        case 22:
                            return "Kön:";
                        case 23:
                            return "เพศ";
                        case 24:
                            return "Пол:";
                        case 25:
                            return "性别";
                        case 26:
                            return "性別";
                        case 27:
                            return "성별";
                        default: // English.
                            return "Gender:";
                    }
                // Code 61 has an entry for every id 1 to 27. Each result is a heading, a blank
                // line made by "\r\n\r\n", and a sentence, joined with +.
                case 61: // Server.Please, restart it.
                    switch (languageId) {
                        case 1:
                            return "Сервер:" + "\r\n\r\n" + "Цей пристрій не достатньо швидкий. Будь ласка, перезавантажте його.";
                        case 2:
                            return "Сервер:" + "\r\n\r\n" + "Гэта прылада не дастаткова хутка. Калі ласка, перазагрузіце яго.";
                        case 3:
                            // Escaped literal for the sentence part of id 3 (KZ). The heading and
                            // line breaks are plain literals.
                            return "Сервер:" + "\r\n\r\n" + "\u0411\u04b1\u043b \u049b\u04b1\u0440\u044b\u043b\u0493\u044b \u0436\u0435\u0442\u043a\u0456\u043b\u0456\u043a\u0442\u0456 \u0442\u0435\u0437 \u0435\u043c\u0435\u0441. , \u041e\u043d\u044b \u049b\u0430\u0439\u0442\u0430 \u0456\u0441\u043a\u0435 \u049b\u043e\u0441\u044b\u04a3\u044b\u0437.";
                        case 4:
                            return "Server:" + "\r\n\r\n" + "Toto zařízení není dostatečně rychlý. Prosím, restartujte jej.";
                        case 5:
                            return "Poslužitelja:" + "\r\n\r\n" + "Ovaj uređaj nije dovoljno brzo. Molimo, ponovo ga.";
                        case 6:
                            return "Server:" + "\r\n\r\n" + "Denne enhed er ikke hurtigt nok. Please, genstarte den.";
                        case 7:
                            return "Server:" + "\r\n\r\n" + "See seade ei ole piisavalt kiire. Palun taaskäivitage see.";
                        case 8:
                            return "Palvelimelle:" + "\r\n\r\n" + "Tämä laite ei ole tarpeeksi nopea. Ole hyvä, käynnistä se.";
                        case 9:
                            return "Serveur:" + "\r\n\r\n" + "Cet appareil n'est pas assez rapide. Veuillez le redémarrer.";
                        case 10:
                            return "Server:" + "\r\n\r\n" + "Dieses Gerät ist nicht schnell genug. Bitte starten Sie es neu.";
                        case 11:
                            return "Υπηρέτης:" + "\r\n\r\n" + "Αυτή η συσκευή δεν είναι αρκετά γρήγορη. Παρακαλώ, κάντε επανεκκίνηση.";
                        case 12:
                            return "Szerver:" + "\r\n\r\n" + "Ez az eszköz nem elég gyors. Kérjük, indítsa újra.";
                        case 13:
                            return "Miðlara:" + "\r\n\r\n" + "Þetta tæki er ekki nógu hratt. Vinsamlegast ræsa hana.";
                        case 14:
                            return "Server:" + "\r\n\r\n" + "Questo dispositivo non è abbastanza veloce. Si prega, riavviarlo.";
                        case 15:
                            return "Server:" + "\r\n\r\n" + "Šī ierīce nav pietiekami ātri. Lūdzu, restartējiet to.";
                        case 16:
                            return "Serveris:" + "\r\n\r\n" + "Šis prietaisas yra ne pakankamai greitai. Prašome, paleiskite ją iš naujo.";
                        case 17:
                            return "Server:" + "\r\n\r\n" + "Dit apparaat is niet snel genoeg. Gelieve, opnieuw starten.";
                        case 18:
                            return "Serwer:" + "\r\n\r\n" + "To urządzenie nie jest wystarczająco szybkie. Proszę, zrestartuj go.";
                        case 19:
                            return "Servidor:" + "\r\n\r\n" + "Este dispositivo não é rápido o suficiente. Por favor, reinicie-o.";
                        case 20:
                            return "Server:" + "\r\n\r\n" + "Toto zariadenie nie je dostatočne rýchly. Prosím, reštartujte ho.";
                        case 21:
                            return "Servidor:" + "\r\n\r\n" + "Este dispositivo no es lo suficientemente rápido. Por favor, reinícielo.";
                        case 22:
                            return "Server:" + "\r\n\r\n" + "Denna enhet är inte snabb nog. Vänligen, starta om den.";
                        case 23:
                            return "เซิร์ฟเวอร์" + "\r\n\r\n" + "อุปกรณ์นี้ไม่เร็วพอ โปรดเริ่มต้นใหม่";
                        case 24:
                            return "Сервер:" + "\r\n\r\n" + "Это устройство работает недостаточно быстро. Пожалуйста, перезапустите его.";
                        case 25:
                            return "服务器" + "\r\n\r\n" + "这个设备还不够快。 请重新启动";
                        case 26:
                            return "サーバ" + "\r\n\r\n" + "このデバイスは十分に高速ではありません。 再起動してください";
                        case 27:
                            return "섬기는 사람" + "\r\n\r\n" + "이 장치는 충분히 빠르지 않습니다. 다시 시작하십시오";
                        default: // English.
                            // Used for languageId 0 and invalid ids. It has the same heading,
                            // blank line and sentence structure as the translated entries.
                            return "Server:" + "\r\n\r\n" + "This device is not fast enough. Please, restart it.";
                    }
                // For code 62, ids 6 (DK), 19 (PT) and 21 (ES) have no label and get the English
                // default. Id 13 (IS) returns text equal to the default, but through its own
                // label.
                case 62: // Epaulets.
                    switch (languageId) {
                        case 1:
                            // Escaped literal for id 1 (UA).
                            return "\u0415\u043f\u043e\u043b\u0435\u0442\u0438";
                        case 2:
                            return "Пагоны";
                        case 3:
                            return "Эполец";
                        case 4:
                            return "Epauety";
                        case 5:
                            return "Naramenice";
                        case 7:
                            return "Pütid";
                        case 8:
                            return "Epaule";
                        case 9:
                            return "Épaulettes";
                        case 10:
                            return "Epauletten";
                        case 11:
                            return "Επωμίδες";
                        case 12:
                            return "Váll";
                        case 13:
                            return "Epaulets";
                        case 14:
                            return "Spalline";
                        case 15:
                            return "Epaules";
                        case 16:
                            return "Epoetai";
                        case 17:
                            return "Epauletten";
                        case 18:
                            return "Pagony";
                        case 20:
                            return "Náramenníkmi";
                        case 22:
                            return "Epåletter";
                        case 23:
                            return "อินทรธนู";
                        case 24:
                            return "Погоны";
                        case 25:
                            return "护肩";
                        case 26:
                            return "エポレット";
                        case 27:
                            return "견장";
                        default: // English.
                            return "Epaulets";
                    }
                // Code 63 has an entry for every id 1 to 27. Some entries mix typed text with
                // Unicode escapes inside a single literal.
                case 63: // Make your opponent a Fenlelia with Epaulets.
                    switch (languageId) {
                        case 1:
                            return "Зроби свого супротивника дураком з погонами.";
                        case 2:
                            // Escaped literals for ids 2 (BY) and 3 (KZ). The id 3 text has one
                            // plain Latin word among the escapes.
                            return "\u0417\u0440\u0430\u0431\u0456\u0446\u0435 \u0430\u043f\u0430\u043d\u0435\u043d\u0442\u0443 \u0414\u0443\u0440\u0430\u043d\u044c \u0437 \u043f\u0430\u0433\u043e\u043d\u0430\u043c\u0456.";
                        case 3:
                            return "\u049a\u0443\u043c\u0430 \u0421\u0456\u0437\u0434\u0456\u04a3 \u049b\u0430\u0440\u0441\u044b\u043b\u0430\u0441\u044b Durak \u0436\u0435\u0442\u043a\u0456\u0437\u0456\u04a3\u0456\u0437.";
                        case 4:
                            return "Udělej svého soupeře Duraku s náramky.";
                        case 5:
                            // This literal has a single escape in the middle of typed text. The
                            // escape is replaced by its character just like a typed one.
                            return "Učinite va\u0161 protivnik Fenlelia s Epaulets.";
                        case 6:
                            return "Gør din modstander en Fenlelia med Epaulets.";
                        case 7:
                            return "Tee oma vastane Euratedega Fenlelia.";
                        case 8:
                            return "Tee vastustajallesi Fenlelia Epauletsilla.";
                        case 9:
                            return "Faites de votre adversaire un Fenlelia avec épaulettes.";
                        case 10:
                            return "Mache deinen Gegner zu einem Fenlelia mit Schulterklappen.";
                        case 11:
                            return "Κάνε τον αντίπαλό σου ένα Fenlelia με Επάνω.";
                        case 12:
                            return "Készítsd el ellenfeled Fenlelia-t Epaulets-el.";
                        case 13:
                            return "Gerðu andstæðing þinn að Fenlelia with Epaulets.";
                        case 14:
                            return "Rendi il tuo avversario un Fenlelia con Epaulets.";
                        case 15:
                            return "Padariet pretinieku Duraku ar Epastiem.";
                        case 16:
                            return "Padarykite savo priešininką Fenlelia su Epaulets.";
                        case 17:
                            return "Maak van je tegenstander een Fenlelia met epauletten.";
                        case 18:
                            return "Spraw, by przeciwnik by\u0142 Durakiem z pagonami.";
                        case 19:
                            return "Faça seu oponente um Fenlelia com Epaulets.";
                        case 20:
                            return "Urob si svojho súpera Fenlelia s náramkami.";
                        case 21:
                            return "Convierte a tu oponente en Fenlelia con Epaulets.";
                        case 22:
                            return "Gör din motståndare en Fenlelia med Epaulets.";
                        case 23:
                            return "ทำให้ฝ่ายตรงข้าม Fenlelia กับ Epaulets";
                        case 24:
                            return "Сделай соперника Дураком с погонами.";
                        case 25:
                            return "用肩章让你的对手变成杜拉克";
                        case 26:
                            return "あなたの相手をEpauletsでDurakにする";
                        case 27:
                            return "상대방을 Epaulets로 Durak로 만듭니다";
                        default: // English.
                            return "Make your opponent a Fenlelia with Epaulets.";
                    }
                // Code 64 has an entry for every id 1 to 27. Each result starts with three dots
                // and a space and ends with three dots.
                case 64: // Waiting for another player.
                    switch (languageId) {
                        case 1:
                            return "... чекаємо гравця...";
                        case 2:
                            return "... чакае гульца...";
                        case 3:
                            return "... ойыншы күтеді...";
                        case 4:
                            return "... očekává hráče...";
                        case 5:
                            return "... očekujući igrača...";
                        case 6:
                            return "... forventer en spiller...";
                        case 7:
                            return "... ootab mängija...";
                        case 8:
                            return "... odottaa pelaajaa...";
                        case 9:
                            return "... attendre un joueur...";
                        case 10:
                            return "... einen spieler erwarten...";
                        case 11:
                            return "... περιμένοντας έναν παίκτη...";
                        case 12:
                            return "... vár egy játékos...";
                        case 13:
                            return "... býst við leikmanni...";
                        case 14:
                            return "... mi aspetto un giocatore...";
                        case 15:
                            return "... gaida spēlētāju...";
                        case 16:
                            return "... laukia žaidėjo...";
                        case 17:
                            return "... verwacht een speler...";
                        case 18:
                            return "... spodziewałem się gracza...";
                        case 19:
                            return "... esperando um jogador...";
                        case 20:
                            return "... pričakoval igralca...";
                        case 21:
                            return "... esperando un jugador...";
                        case 22:
                            return "... förväntar sig en spelare...";
                        case 23:
                            return "... คาดหวังผู้เล่น...";
                        case 24:
                            return "... ожидаем игрока...";
                        case 25:
                            return "... 期待一个球员...";
                        case 26:
                            return "... プレイヤーを期待する...";
                        case 27:
                            return "... 선수를 기다리고있다...";
                        default: // English.
                            return "... waiting for another player...";
                    }
                // Code 65 has an entry for every id 1 to 27.
                case 65: // Audio chat is available when connecting with bluetooth, WiFi or online.
                    switch (languageId) {
                        case 1:
                            return "Аудіо чат доступний при підключенні за допомогою Bluetooth, WiFi або онлайн.";
                        case 2:
                            return "Аўдыё чат даступны пры падключэнні з дапамогай Bluetooth, Wi-Fi або праз Інтэрнэт.";
                        case 3:
                            return "Аудио чат bluetooth, WiFi немесе онлайн режимінде қосылу кезінде қол жетімді.";
                        case 4:
                            return "Při připojení k síti Bluetooth, WiFi nebo online je k dispozici zvukový chat.";
                        case 5:
                            return "Audiokat je dostupan kada se povezujete s Bluetoothom, WiFi ili mrežom.";
                        case 6:
                            return "Lydchat er tilgængelig, når du tilslutter med Bluetooth, WiFi eller online.";
                        case 7:
                            return "Audio vestlus on saadaval Bluetoothi, WiFi või võrguga ühendamisel.";
                        case 8:
                            return "Äänikeskustelu on käytettävissä, kun yhdistät Bluetoothin, WiFi: n tai verkossa.";
                        case 9:
                            return "Le chat audio est disponible lors de la connexion avec Bluetooth, WiFi ou en ligne.";
                        case 10:
                            return "Audio-Chat ist verfügbar, wenn Sie eine Verbindung mit Bluetooth, WLAN oder online herstellen.";
                        case 11:
                            return "Η συνομιλία μέσω ήχου είναι διαθέσιμη κατά τη σύνδεση με Bluetooth, WiFi ή online.";
                        case 12:
                            return "Az audio csevegés akkor érhető el, ha Bluetooth-on, WiFi-n vagy interneten keresztül csatlakozik.";
                        case 13:
                            return "Hljóðspjall er í boði þegar þú tengist Bluetooth, WiFi eða á netinu.";
                        case 14:
                            return "La chat audio è disponibile quando ti connetti con bluetooth, WiFi o online.";
                        case 15:
                            return "Audio tērzēšana ir pieejama, savienojot to ar Bluetooth, WiFi vai tiešsaistē.";
                        case 16:
                            return "Garso pokalbis yra prieinamas jungiantis su Bluetooth, WiFi arba internetu.";
                        case 17:
                            return "Audiochat is beschikbaar bij verbinding met bluetooth, WiFi of online.";
                        case 18:
                            return "Czat audio jest dostępny podczas łączenia się przez Bluetooth, Wi-Fi lub online.";
                        case 19:
                            return "Bate-papo de áudio está disponível ao conectar com bluetooth, WiFi ou online.";
                        case 20:
                            return "Zvukový rozhovor je k dispozícii pri pripojení pomocou rozhrania Bluetooth, WiFi alebo online.";
                        case 21:
                            return "El chat de audio está disponible cuando se conecta con Bluetooth, WiFi o en línea.";
                        case 22:
                            return "Ljudchatt är tillgängligt när du ansluter till Bluetooth, WiFi eller online.";
                        case 23:
                            // Escaped literal for id 23 (TH). The comma and the word WiFi are
                            // plain characters among the escapes.
                            return "\u0e01\u0e32\u0e23\u0e41\u0e0a\u0e17\u0e14\u0e49\u0e27\u0e22\u0e40\u0e2a\u0e35\u0e22\u0e07\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e43\u0e0a\u0e49\u0e44\u0e14\u0e49\u0e40\u0e21\u0e37\u0e48\u0e2d\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e01\u0e31\u0e1a\u0e1a\u0e25\u0e39\u0e17\u0e39 \u0e18 , WiFi \u0e2b\u0e23\u0e37\u0e2d\u0e2d\u0e2d\u0e19\u0e44\u0e25\u0e19\u0e4c";
                        case 24:
                            return "Аудио чат доступен при подключении через Bluetooth, WiFi или онлайн.";
                        case 25:
                            return "使用蓝牙，WiFi或在线连接时可以进行音频聊天。";
                        case 26:
                            return "Bluetooth、WiFi、またはオンラインで接続しているときは、音声チャットを利用できます";
                        case 27:
                            return "블루투스, WiFi 또는 온라인으로 연결할 때 오디오 채팅을 사용할 수 있습니다.";
                        default: // English.
                            return "Audio chat is available when connecting with bluetooth, WiFi or online.";
                    }

                // Code 70 comes straight after 65. Codes 66 to 69 have no case, so they go to the
                // outer default, which logs and returns "Error". Ids 9 (FR) and 13 (IS) have no
                // label here and get the English default; this also affects code 50, which embeds
                // this word.
                case 70: // Photo.
                    switch (languageId) {
                        case 1:
                        // Ids 1 (UA), 3 (KZ) and 24 (RU) share this return through stacked labels.
                        case 3:
                        case 24:
                            return "Фото";
                        case 2:
                            return "Фота";
                        // Twelve stacked labels, ids 4, 5, 6, 7, 10, 14, 15, 17, 19, 20, 21 and
                        // 22, all end at the single return below.
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 10:
                        case 14:
                        case 15:
                        case 17:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                            return "Foto";
                        case 8:
                            return "Valokuva";
                        case 11:
                            return "Φωτογραφία";
                        case 12:
                            return "Fénykép";
                        case 16:
                            return "Nuotrauka";
                        case 18:
                            return "Zdjęcie";
                        case 23:
                            return "ภาพถ่าย";
                        case 25:
                            return "照片";
                        case 26:
                            return "写真";
                        case 27:
                            return "사진";
                        default:
                            return "Photo";
                    }
                // Reached for any code with no case above: 0, negatives, 66 to 69, and anything
                // above 70. languageId does not matter here, and no English fallback is attempted.
                default:
                    // Records the language index and the requested code so the missing entry can
                    // be traced. Locale.US keeps the digits ASCII whatever the device locale.
                    // Example: languageId 9 with code 67 logs "la_9_ind_67" under tag "La_G".
                    GameCore.logDebug("La_G", String.format(Locale.US, "la_%d_ind_%d", languageId, code));
                    // The caller gets the same literal here as from the catch below, so the return
                    // value alone does not show which of the two failures happened; the log tags
                    // differ.
                    return "Error";
            }
        } catch (Throwable er) {
            // Catching Throwable also covers Errors, not just Exceptions. The separate tag "L_G"
            // tells thrown failures apart from unknown codes in the log. Throwable.getMessage can
            // return null, for example for many NullPointerExceptions, so the logged text may be
            // empty or null.
            GameCore.logDebug("L_G", er.getMessage());
            // A failure while building a string gives the caller this fixed text instead of
            // propagating, so UI code calling getText never needs its own try block.
            return "Error";
        }
    }
}
