/*
 * Builds and prints a customs declaration form for simplified online-purchase imports through
 * java.awt.print, using one Printable instance per printed page. printDecla takes the header map,
 * the item rows and the per-item tax tables, and splits the free text into 77-character lines. It
 * then sums FOB, CIF and each tax type, works out the page count and each page's item range, and
 * passes page instances to one PrinterJob in turn. print draws either the item form (grid, header,
 * item rows, and on page 1 the tax summary) or, when adicionales is set, an attached-documents or
 * additional-information page. Every figure a page shows comes from fields copied into that
 * instance before its print call.
 */
package lannotor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.HashMap;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.DebugGraphics;

/**
 * One class serves two roles: printDecla fills a driver instance with totals and flags, and print
 * draws from whatever fields the instance it runs on holds.
 */
public class ImpresionDeclaracionCourier implements Printable {

    int pagina = 0;
    /**
     * Number of entries of ob whose tax rows printDecla sums. It is set to ob.size() only when
     * sad_flw is "1"; otherwise it stays 0, and both per-item tax loops in printDecla run zero
     * times.
     */
    int tama = 0;
    /**
     * One tax table per item, read at the same index as that item's row in it. Each table row
     * holds the tax type at column 0, the rate drawn for DAI at column 2 and the amount at column
     * 3.
     */
    Vector ob = null;
    /**
     * Header values looked up by key. Every value print draws is cast to String, and EL_DECLARANTE
     * and sad_reg_date are dereferenced, so those two keys must be present.
     */
    HashMap ht = null;
    /**
     * Item rows. print reads the consignee NIT at column 0, the name at 4, the description at 18,
     * the value under heading 19 at 19, CIF at 20 and FOB at 24; row 0 also supplies the regime
     * from columns 10 and 11.
     */
    public String[][] it = null;
    /**
     * Extra charges taken from ht key TASAS; each row's amount at column 1 is added into totr, and
     * a null or single-space amount counts as 0.
     */
    public String[][] tasas = null;
    /**
     * Attached documents taken from ht key ADJUNTOS, giving a code at column 2, a reference at 4
     * and a date at 5. Only the driver instance receives it, so the per-page instances never draw
     * the attachments page.
     */
    public String[][] docu = null;
    /**
     * sad_txt cut into printable lines of 77 characters plus a trailing hyphen, with a last
     * shorter piece. It stays null when the text is null or one character long, and then no
     * additional-information page is printed.
     */
    public String adic[] = null;
    /**
     * Reference to the tax table of the item being processed, reassigned on every step of the item
     * loops.
     */
    public String[][] taxItm = null;
    public int filasPorTax[] = null;
    /**
     * Page count of the item form. It feeds the "Pagina n de m" label and decides which page draws
     * the totals row.
     */
    public int totalPaginas = 0;
    public int sad_itm_total = 0;
    /**
     * First item index, inclusive, drawn on this page. printDecla overwrites the default on every
     * page instance before printing.
     */
    public int itemInicio = 3;
    /**
     * End item index, exclusive, for this page; it equals the total item count on the last page.
     */
    public int proximos = 0;
    /**
     * Declaration-wide sums, computed once by printDecla and copied into every page. tivadai adds
     * DAI, IVA and the types GAS through PPI. tespe adds every type except DAI and IVA. totr holds
     * the otros value plus the TASAS amounts.
     */
    double tdai = 0, tiva = 0, tespe = 0, tgas = 0, tece = 0, taci = 0, teci = 0, tisa = 0, taiv = 0,
            talc = 0, tema = 0, tppi = 0, totr = 0, totrNew = 0, tivadai = 0,
            tfob = 0, tcif = 0;
    /**
     * LETRA is the font family given to every Font in print. descripOrigen is "S" when every item
     * row has the same origin prefix before its hyphen, and "N" otherwise.
     */
    String ultimo = "", item1 = "", item2 = "", item3 = "", LETRA = "", descripOrigen;
    /**
     * One-based page number. Page 1 gets the shorter table and the tax summary, and the page equal
     * to totalPaginas gets the totals row.
     */
    int contadorPag = 0;
    /**
     * adicionales false draws the item form; true skips it, so only an extra page is drawn.
     * infoAdi then chooses the additional-information page (true) or the attachments page (false).
     */
    boolean adicionales = false, infoAdi = false;
    /**
     * Totals of ELC, ACE, EBE, ABE, ITS, VTS and ADU. Unlike GAS through PPI, these are not added
     * into tivadai.
     */
    double telc = 0, tace = 0, tebe = 0, tabe = 0, tits = 0, tvts = 0, tadu = 0;
    String VinetaGAS = "", VinetaELC = "", VinetaACE = "", VinetaEBE = "", VinetaABE = "", Vineta = "", VinetaITS = "", VinetaVTS = "", VinetaADU = "";

    /**
     * Draws the single page selected by the flags. Any pageIndex other than 0 returns
     * NO_SUCH_PAGE, so each PrinterJob.print call made by printDecla yields exactly one page. The
     * item form uses the item range itemInicio to proximos and the precomputed totals; the only
     * sums made here are per item.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        String nitImportador = "", nitDeclarante = "", EL_DECLARANTE = "", regimen = "",
                sad_flw = "", importe = "", tipo = "", sad_typ_proc = "", sad_reg_date = "";
        if (pageIndex != 0) { /* We have only one page, and 'page' is zero-based */
            return NO_SUCH_PAGE;
        }

        // Se crea antes de trasladar el origen, por lo que las lineas no se desplazan
        DebugGraphics dbg = new DebugGraphics(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(pf.getImageableX(), pf.getImageableY());

        g2d.setColor(Color.black);

        // Every font uses the family in LETRA, which printDecla copies into each page instance
        // before that page prints.
        Font fnt_18 = new Font(LETRA, Font.BOLD, 18);
        Font fnt_16 = new Font(LETRA, Font.BOLD, 16);
        Font fnt_12 = new Font(LETRA, Font.BOLD, 12);
        Font fnt_10 = new Font(LETRA, Font.BOLD, 10);
        Font fnt_6 = new Font(LETRA, Font.PLAIN, 6);
        Font fnt_5 = new Font(LETRA, Font.BOLD, 5);
        Font fnt_7_i = new Font(LETRA, Font.BOLD | Font.ITALIC, 7);
        Font fnt_7 = new Font(LETRA, Font.PLAIN, 7);
        Font fnt_8 = new Font(LETRA, Font.PLAIN, 8);
        Font fnt_8_i = new Font(LETRA, Font.BOLD | Font.ITALIC, 8);
        // Item form: header, table and, on page 1, the summary boxes. The extra pages for
        // attachments and additional text set adicionales and skip this whole block.
        if (adicionales == false) {
            //Imprime el encabezado 
            g2d.setFont(fnt_16);
            g2d.drawString("IMPORTACION SIMPLIFICADA COMPRAS EN LINEA", 95, 25);
            sad_flw = (String) ht.get("sad_flw");
            sad_typ_proc = (String) ht.get("sad_typ_proc");
            EL_DECLARANTE = (String) ht.get("EL_DECLARANTE");
            // For declarant codes 001, 002 and 003 both NITs stay empty. The importer NIT then
            // prints blank, and the no-fiscal-credit notice below cannot appear.
            if (!(EL_DECLARANTE.equals("001")) && !(EL_DECLARANTE.equals("002")) && !(EL_DECLARANTE.equals("003"))) {
                nitImportador = (String) ht.get("sad_consignee");
                nitDeclarante = (String) ht.get("nit_declarante");
            }
            // The regime label comes from the first item row, so it must have at least one row
            // with columns 10 and 11.
            regimen = it[0][10] + " " + it[0][11];
            g2d.setFont(fnt_8);
            g2d.drawString("Pagina " + contadorPag + " de " + String.valueOf(totalPaginas), 5, 33);
            g2d.setFont(fnt_12);
            // The notice prints only when the importer's NIT equals the declarant's, and only for
            // declarant codes other than the three above.
            if (!(EL_DECLARANTE.equals("001")) && !(EL_DECLARANTE.equals("002")) && !(EL_DECLARANTE.equals("003")) && nitImportador.equals(nitDeclarante)) {
                g2d.drawString("NO GENERA CREDITO FISCAL", 7, 45);
            }

            // Small box that frames the registration serial and number drawn at x 500, y 40.
            dbg.drawLine(400, 30, 550, 30);
            dbg.drawLine(400, 45, 550, 45);
            dbg.drawLine(400, 30, 400, 45);
            dbg.drawLine(550, 30, 550, 45);

            // Header frame from y 56 to 145, split at x 280 for the top rows, followed by the top
            // border of the item table at 160.
            dbg.drawLine(5, 56, 575, 56);
            dbg.drawLine(575, 56, 575, 145);
            dbg.drawLine(5, 56, 5, 145);
            dbg.drawLine(5, 130, 575, 130);
            dbg.drawLine(5, 145, 575, 145);
            dbg.drawLine(280, 56, 280, 130);
            dbg.drawLine(5, 160, 575, 160);
            g2d.setFont(fnt_10);
            g2d.drawString("No De Registro:", 412, 40);
            g2d.setFont(fnt_8);
            g2d.drawString("1 ADUANA:", 7, 65);
            g2d.drawString("6 FECHA:", 285, 65);
            g2d.drawString("7 MODALIDAD:", 376, 65);
            g2d.drawString("2 IMPORTADOR:", 7, 80);
            g2d.drawString("8 MODELO:", 285, 80);
            g2d.drawString("9 REGIMEN:", 376, 80);
            g2d.drawString("3 MANIFIESTO No.:", 7, 95);
            g2d.drawString("  REFERENCIA DEC.:", 130, 95);
            g2d.drawString("10 PAIS EXPORTACION:", 285, 95);
            g2d.drawString("5 DECLARANTE:", 7, 110);
            g2d.drawString("11 LINEA AEREA:", 285, 110);
            g2d.drawString("12 TOTAL BULTOS:", 285, 125);

            // On later pages the table runs to 755. On page 1 it stops at 432, leaving 440 to 755
            // for the summary and signature boxes. Totals are drawn 8 units under lineaTotales, at
            // 438 or 761.
            int tope = 755, lineaTotales = 753;
            if (contadorPag == 1) {
                tope = 432;
                lineaTotales = 430;
            }
            // Column borders scale with xColu. For example, the borders of headings 15, 19, 20, 21
            // and 22 fall at 328, 353, 388, 425 and 445.
            int xColu = 15;

            dbg.drawLine(90, 160, 90, tope); // 14
            dbg.drawLine(238 + (xColu * 6), 160, 238 + (xColu * 6), tope); // 15
            dbg.drawLine(278 + (xColu * 5), 160, 278 + (xColu * 5), tope); // 19
            dbg.drawLine(328 + (xColu * 4), 160, 328 + (xColu * 4), tope); // 20
            dbg.drawLine(380 + (xColu * 3), 160, 380 + (xColu * 3), tope); // 21
            dbg.drawLine(400 + (xColu * 3), 160, 400 + (xColu * 3), tope); // 22

            dbg.drawLine(5, 160, 5, tope);
            dbg.drawLine(575, 160, 575, tope);
            dbg.drawLine(90, 180, 330, 180);
            dbg.drawLine(400 + (xColu * 3), 180, 575, 180);
            dbg.drawLine(5, 200, 575, 200);
            dbg.drawLine(5, tope, 575, tope);
            g2d.setFont(fnt_6);
            g2d.drawString("14 No.", 20, 167);
            g2d.drawString("15 IDENTIFICACION DE LAS MERCANCIAS", 107 + (xColu * 2), 173);
            g2d.drawString("23 IMPUESTOS", 460 + (xColu), 173);

            // Inner borders of the heading band and body, at x 107, 177, 490 and 533.
            dbg.drawLine(107, 180, 107, tope);
            dbg.drawLine(147 + (xColu * 2), 180, 147 + (xColu * 2), tope);
            dbg.drawLine(460 + (xColu * 2), 180, 460 + (xColu * 2), tope);
            dbg.drawLine(518 + (xColu), 180, 518 + (xColu), tope);

            g2d.drawString("16", 93, 185);
            g2d.drawString("ITM", 92, 195);
            g2d.drawString("17 PARTIDA", 109 + (xColu), 185);
            g2d.drawString("ARANCELAR.", 109 + (xColu), 195);
            g2d.drawString("18", 159 + (xColu * 3), 185);
            g2d.drawString("DESIGNACION COMERCIAL", 159 + (xColu * 3), 195);
            g2d.drawString("19 ", 240 + (xColu * 6), 167);
            g2d.drawString("C", 253 + (xColu * 6), 167);
            g2d.drawString("U", 253 + (xColu * 6), 172);
            g2d.drawString("A", 253 + (xColu * 6), 177);
            g2d.drawString("N", 253 + (xColu * 6), 182);
            g2d.drawString("T", 253 + (xColu * 6), 187);
            g2d.drawString("I", 253 + (xColu * 6), 192);
            g2d.drawString("A", 253 + (xColu * 6), 197);
            g2d.drawString("20 FOB", 287 + ((xColu * 4) + 10), 182);
            g2d.drawString("21 CIF", 346 + ((xColu * 3) + 3), 182);
            g2d.drawString("22", 382 + ((xColu * 4) - 16), 172);
            g2d.drawString("% DAI", 382 + ((xColu * 4) - 16), 182);
            g2d.drawString("24 DAI", 421 + ((xColu * 3) - 10), 195);
            g2d.drawString("25 IVA", 482 + ((xColu * 2) - 10), 195);
            g2d.drawString("26 TOTAL", 537, 195);
            // The TOTALES label, and the totals row further down, appear only on the last page.
            if (contadorPag == totalPaginas) {
                dbg.drawLine(238, tope, 575, tope);
                g2d.setFont(fnt_7);
                g2d.drawString("TOTALES", 225, lineaTotales + 8);
            }

            // Only page 1 carries the certification, bank, amount-to-pay, customs-legalisation and
            // signature boxes below the shortened table.
            if (contadorPag == 1) {
                //Imprime la parte izquierda de la liquidacion
                dbg.drawLine(150, 440, 150, 620);
                dbg.drawLine(5, 440, 5, 620);
                dbg.drawLine(5, 440, 150, 440);
                g2d.drawString("27 CERTIFICACION ELECTRONICA", 7, 455);
                g2d.setFont(fnt_7);
                g2d.drawString("CODIGO : ", 7, 470);
                dbg.drawLine(55, 470, 75, 470);
                dbg.drawLine(5, 480, 150, 480);
                g2d.setFont(fnt_6);
                g2d.setFont(fnt_7_i);

                g2d.drawString("30 RESERVADO ENTIDAD COLECTORA", 7, 490);
                g2d.drawString("BANCO", 7, 510);
                g2d.drawString("AGENCIA", 92, 510);
                dbg.drawLine(5, 505, 5, 755);
                dbg.drawLine(150, 505, 150, 755);
                dbg.drawLine(5, 755, 150, 755);

                // Imprime la parte del medio de la liquidacion
                dbg.drawLine(153, 440, 285, 440);
                dbg.drawLine(153, 460, 285, 460);
                dbg.drawLine(153, 440, 153, 755);
                dbg.setFont(fnt_10);
                g2d.drawString("28 MONTO A PAGAR", 155, 448);
                g2d.drawString("POR IMPUESTOS", 155, 457);
                dbg.drawLine(153, 645, 285, 645);
                g2d.setFont(fnt_7);
                g2d.drawString("TOTAL", 155, 655);
                dbg.drawLine(153, 660, 285, 660);
                dbg.drawLine(179, 740, 320, 740);
                g2d.drawString("31 FIRMA Y NOMBRE DECLARANTE", 182, 746);
                dbg.drawLine(153, 755, 360, 755);
                // Imprime la parte derecha de la liquidacion
                dbg.drawLine(285, 440, 575, 440);
                dbg.drawLine(285, 560, 575, 560);
                dbg.drawLine(285, 660, 575, 660);
                g2d.drawString("29 LEGALIZACION DE ADUANAS", 315, 450);
                g2d.drawString("FIRMA Y SELLO FUNCIONARIO ADUANERO", 315, 555);
                g2d.drawString("FIRMA Y SELLO CONTADOR VISTA", 315, 655);
                dbg.drawLine(285, 440, 285, 660);
                dbg.drawLine(575, 440, 575, 755);
                g2d.setFont(fnt_8);
                dbg.drawLine(360, 660, 360, 755);
                g2d.drawString("32 OBSERVACION", 380, 680);
                dbg.drawLine(575, 625, 575, 755);
                dbg.drawLine(285, 755, 575, 755);
            }
            // When the value has at least 10 characters, characters 8–9, 5–6 and 0–3 are
            // rearranged with slashes, which turns a year-month-day prefix into day/month/year.
            // Shorter values print as they are.
            sad_reg_date = (String) ht.get("sad_reg_date");
            if (sad_reg_date.length() >= 10) {
                sad_reg_date = sad_reg_date.substring(8, 10) + "/" + sad_reg_date.substring(5, 7) + "/" + sad_reg_date.substring(0, 4);
            }
            String paisOrigen = it[0][5];
            int posOri = 0;
            posOri = paisOrigen.indexOf("-");
            paisOrigen = paisOrigen.substring(posOri + 1, paisOrigen.length());

            g2d.setFont(fnt_8_i);
            g2d.drawString((String) ht.get("sad_reg_serial") + " - " + (String) ht.get("sad_reg_nber"), 500, 40);
            g2d.setFont(fnt_8);
            g2d.drawString((String) ht.get("key_cuo") + " - " + (String) ht.get("cuo_nam"), 51, 65);
            g2d.drawString(sad_reg_date, 323, 65);
            g2d.drawString((String) ht.get("sad_top_cod") + "-" + (String) ht.get("top_dsc"), 433, 65);
            g2d.drawString(nitImportador, 73, 80);
            g2d.drawString((String) ht.get("cmp_nam"), 73, 86);

            g2d.drawString((String) ht.get("sad_typ_dec") + " " + (String) ht.get("sad_typ_proc"), 328, 80);
            g2d.drawString(regimen, 424, 80);

            g2d.drawString((String) ht.get("sad_manif_nber"), 88, 95);
            g2d.drawString((String) ht.get("key_nber"), 217, 95);
            g2d.drawString((String) ht.get("pais_exp"), 383, 95);
            g2d.drawString((String) ht.get("key_dec"), 73, 110);
            g2d.drawString((String) ht.get("sad_trsp_iddepar"), 357, 110);
            g2d.drawString((String) ht.get("dec_nam"), 73, 116);
            g2d.drawString((String) ht.get("sad_pack_total"), 376, 125);
            g2d.setFont(fnt_8);
            // fila is the baseline of the next table-body line. It starts 10 units below the
            // heading band that closes at 200.
            String descrip = null;
            int fila = 210;
            importe = "";
            tipo = "";
            g2d.setFont(fnt_8);
            BigDecimal bigTotalIvaDai = null;
            BigDecimal bigDaiIva = null;
            int longiDescrip = 0;
            String nitConsignatario = null;
            String nombreConsignatario = null;
            String nombreConsignatario2 = "X";
            String stfob = "", sttot = "", stcif = "";
            BigDecimal FobItem = null, CifItem = null;
            // Draws only this page's slice of items. For example, with 40 items, page 2 runs b
            // from 11 to 36 and page 3 from 37 to 39.
            for (int b = itemInicio; b < proximos; b++) {
                nitConsignatario = it[b][0];
                nombreConsignatario = it[b][4];
                // The consignee name is printed only for the first item or when it differs from
                // the previous item's; that extra line pushes the item's data 8 units down.
                if (!nombreConsignatario2.equals(nombreConsignatario) || nombreConsignatario2.equals("X")) {
                    g2d.drawString(nombreConsignatario, 7, fila);
                    fila += 8;
                }
                g2d.drawString(nitConsignatario, 7, fila);
                nombreConsignatario2 = nombreConsignatario;

                g2d.drawString(it[b][1], 92, fila);
                g2d.drawString(it[b][2], 109 + (xColu - 5), fila);
                g2d.drawString(it[b][3], 109 + ((xColu * 3) + 6), fila);

                descrip = new String(it[b][18]);
                longiDescrip = descrip.length();
                // Descriptions longer than 30 characters are split once: the first 30 characters
                // go on this line, and all the rest go 6 units lower.
                if (longiDescrip <= 30) {
                    g2d.drawString(descrip, 150 + (xColu * 2), fila);
                } else if (longiDescrip > 30) {
                    g2d.drawString(descrip.substring(0, 30), 150 + (xColu * 2), fila);
                    g2d.drawString(descrip.substring(30), 150 + (xColu * 2), fila + 6);
                }
                g2d.drawString(it[b][19], 240 + ((xColu * 6) + 2), fila);
                // Shows at least one integer digit and exactly two decimals, padded to width 6 by
                // String.format.
                DecimalFormat formatter = new DecimalFormat("#0.00");
                formatter.setMaximumFractionDigits(2);

                // --- Caso especial ---
                stfob = "";
                stcif = "";
                // For an item whose column 2 is 49111090 and column 3 is 100, the FOB and CIF
                // shown are the declaration totals tfob and tcif, not the item's own columns.
                if (it[b][2].equals("49111090") && it[b][3].equals("100")) {
                    FobItem = new BigDecimal("" + String.valueOf(tfob)).setScale(2, BigDecimal.ROUND_HALF_UP);
                    sttot = FobItem.toString();
                    stfob = String.format("%6s", formatter.format(tfob));
                    g2d.drawString(stfob, 280 + ((xColu * 5) + 3), fila);
                    CifItem = new BigDecimal("" + String.valueOf(tcif)).setScale(2, BigDecimal.ROUND_HALF_UP);
                    sttot = CifItem.toString();
                    stcif = String.format("%6s", formatter.format(tcif));
                    g2d.drawString(stcif, 331 + ((xColu * 5) - 13), fila);

                } else {
                    // Item values pass through float before formatting. For example, 1234567.89
                    // becomes 1234567.875 and prints as 1234567.88. A non-numeric column makes
                    // parseFloat throw here.
                    stfob = String.format("%6s", formatter.format(Float.parseFloat(it[b][24])));
                    g2d.drawString(stfob, 280 + ((xColu * 5) + 3), fila);
                    stcif = String.format("%6s", formatter.format(Float.parseFloat(it[b][20])));
                    g2d.drawString(stcif, 331 + ((xColu * 5) - 13), fila);
                }

                // The tax table for this item, at the same index as its row in it.
                taxItm = (String[][]) ob.get(b);
                double totalDaiIvaEspe = 0;
                for (int i = 0; i < taxItm.length; i++) {

                    tipo = taxItm[i][0];
                    importe = taxItm[i][3];
                    String valorImp = "";
                    String taxS = taxItm[i][3];
                    // A null or single-space amount is neither drawn nor added to the item sum
                    // below.
                    if (taxS == null || taxS.equals(" ")) {
                        taxS = "0";
                    }
                    valorImp = String.format("%6s", formatter.format(Float.parseFloat(taxS)));
                    // Rows with a null type are skipped as well. An amount starting with a dot
                    // gets a leading zero before it is parsed into the item's sum.
                    if (importe != null && !importe.equals(" ") && tipo != null) {
                        if (importe.charAt(0) == '.') {
                            importe = "0" + importe;
                        }
                        double valorDouble = Double.parseDouble(importe);
                        totalDaiIvaEspe += valorDouble;

                        // Only DAI (rate and amount) and IVA (amount) have columns on the form.
                        // Other tax types count only toward the item's sum.
                        if (tipo.equals("DAI")) {
                            g2d.drawString(taxItm[i][2], 382 + (xColu * 3), fila);  // % para el DAI
                            g2d.drawString(valorImp, 402 + ((xColu * 4) - 5), fila); // Valor DAI
                        } else if (tipo.equals("IVA")) {
                            if (it[b][2].equals("49111090") && it[b][3].equals("100")) {
                                BigDecimal bigIva = new BigDecimal("" + String.valueOf(importe)).setScale(2, BigDecimal.ROUND_HALF_UP);
                                sttot = bigIva.toString();
                                g2d.drawString(valorImp, 460 + ((xColu * 3) - 5), fila);
                            } else {
                                g2d.drawString(valorImp, 460 + ((xColu * 3) - 5), fila);
                            }
                        }
                    }
                }

                // Net advance per item is 12, plus the 8 already added when the name was printed.
                // For example, a first item's name prints at 210 and its data at 218, and the next
                // item starts at 230; a following item with the same name draws at 230, and the
                // one after starts at 242.
                fila -= 8;
                bigDaiIva = new BigDecimal("" + String.valueOf(totalDaiIvaEspe)).setScale(2, BigDecimal.ROUND_HALF_UP);
                sttot = bigDaiIva.toString();
                fila += 20;
            }
            // The totals row shows the declaration-wide sums, so it has the same figures whatever
            // items the last page holds.
            if (contadorPag == totalPaginas) {
                // Each double goes through its shortest decimal string before being rounded
                // half-up to two places. So 12.345 becomes 12.35, and a value with fewer decimals
                // is padded, so 7.5 shows as 7.50.
                bigTotalIvaDai = new BigDecimal("" + String.valueOf(tivadai)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigDai = new BigDecimal("" + String.valueOf(tdai)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigIva = new BigDecimal("" + String.valueOf(tiva)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigFob = new BigDecimal("" + String.valueOf(tfob)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigCif = new BigDecimal("" + String.valueOf(tcif)).setScale(2, BigDecimal.ROUND_HALF_UP);
                g2d.drawString(bigFob.toString(), 276 + ((xColu * 5) + 5), lineaTotales + 8);
                g2d.drawString(bigCif.toString(), 327 + ((xColu * 4) + 5), lineaTotales + 8);
                g2d.drawString(bigDai.toString(), 402 + ((xColu * 3) + 18), lineaTotales + 8);
                g2d.drawString(bigIva.toString(), 456 + ((xColu * 2) + 18), lineaTotales + 8);
            }
            // Page-1 summary: the customs office name goes beside CODIGO, and the per-tax amounts
            // and the grand total go in the amount-to-pay box.
            if (contadorPag == 1) {
                g2d.drawString((String) ht.get("sad_tod_nam"), 55, 467);

                int filaRes = 470;
                // The grand total adds DAI, IVA, tespe and totr. For example, DAI 10, IVA 5, tespe
                // 2 and totr 1 give 18.00. Because tespe already holds GAS and the other types,
                // those types are not added again.
                double vtot = tdai + tiva + tespe + totr;
                BigDecimal bigDai = new BigDecimal("" + String.valueOf(tdai)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigIva = new BigDecimal("" + String.valueOf(tiva)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigGas = new BigDecimal("" + String.valueOf(tgas)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigEce = new BigDecimal("" + String.valueOf(tece)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigAci = new BigDecimal("" + String.valueOf(taci)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigEci = new BigDecimal("" + String.valueOf(teci)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigIsa = new BigDecimal("" + String.valueOf(tisa)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigAiv = new BigDecimal("" + String.valueOf(taiv)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigAlc = new BigDecimal("" + String.valueOf(talc)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigEma = new BigDecimal("" + String.valueOf(tema)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigPpi = new BigDecimal("" + String.valueOf(tppi)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigOtrNew = new BigDecimal("" + String.valueOf(totrNew)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigGeneral = new BigDecimal("" + String.valueOf(vtot)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigElc = new BigDecimal("" + String.valueOf(telc)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigAce = new BigDecimal("" + String.valueOf(tace)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigEbe = new BigDecimal("" + String.valueOf(tebe)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigAbe = new BigDecimal("" + String.valueOf(tabe)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigIts = new BigDecimal("" + String.valueOf(tits)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigVts = new BigDecimal("" + String.valueOf(tvts)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigAdu = new BigDecimal("" + String.valueOf(tadu)).setScale(2, BigDecimal.ROUND_HALF_UP);

                String sDai = bigDai.toString();
                String sIva = bigIva.toString();
                String sGas = bigGas.toString();
                String sEce = bigEce.toString();
                String sAci = bigAci.toString();
                String sEci = bigEci.toString();
                String sIsa = bigIsa.toString();
                String sAiv = bigAiv.toString();
                String sAlc = bigAlc.toString();
                String sEma = bigEma.toString();
                String sPpi = bigPpi.toString();
                String sOtrNew = bigOtrNew.toString();
                String sTotal = bigGeneral.toString();
                String sElc = bigElc.toString();
                String sAce = bigAce.toString();
                String sEbe = bigEbe.toString();
                String sAbe = bigAbe.toString();
                String sIts = bigIts.toString();
                String sVts = bigVts.toString();
                String sAdu = bigAdu.toString();
                // Each tax with a positive total gets one 10-unit row starting at 470, and zero or
                // negative totals take no row. With all 19 rows shown, the last is at 650, just
                // under the line at 645.
                if (tdai > 0) {
                    g2d.drawString("DAI", 155, filaRes);
                    g2d.drawString(sDai, 195, filaRes);
                    filaRes += 10;
                }
                if (tiva > 0) {
                    g2d.drawString("IVA", 155, filaRes);
                    g2d.drawString(sIva, 195, filaRes);
                    filaRes += 10;
                }
                if (tgas > 0) {
                    g2d.drawString("GAS", 155, filaRes);
                    g2d.drawString(sGas, 195, filaRes);
                    filaRes += 10;
                }
                if (tece > 0) {
                    g2d.drawString("ECE", 155, filaRes);
                    g2d.drawString(sEce, 195, filaRes);
                    filaRes += 10;
                }
                if (taci > 0) {
                    g2d.drawString("ACI", 155, filaRes);
                    g2d.drawString(sAci, 195, filaRes);
                    filaRes += 10;
                }
                if (teci > 0) {
                    g2d.drawString("ECI", 155, filaRes);
                    g2d.drawString(sEci, 195, filaRes);
                    filaRes += 10;
                }
                if (tisa > 0) {
                    g2d.drawString("ISA", 155, filaRes);
                    g2d.drawString(sIsa, 195, filaRes);
                    filaRes += 10;
                }
                if (taiv > 0) {
                    g2d.drawString("AIV", 155, filaRes);
                    g2d.drawString(sAiv, 195, filaRes);
                    filaRes += 10;
                }
                if (talc > 0) {
                    g2d.drawString("ALC", 155, filaRes);
                    g2d.drawString(sAlc, 195, filaRes);
                    filaRes += 10;
                }
                if (tema > 0) {
                    g2d.drawString("EMA", 155, filaRes);
                    g2d.drawString(sEma, 195, filaRes);
                    filaRes += 10;
                }
                if (tppi > 0) {
                    g2d.drawString("PPI", 155, filaRes);
                    g2d.drawString(sPpi, 195, filaRes);
                    filaRes += 10;
                }
                if (totrNew > 0) {
                    g2d.drawString("OTR", 155, filaRes);
                    g2d.drawString(sOtrNew, 195, filaRes);
                    filaRes += 10;
                }
                if (telc > 0) {
                    g2d.drawString("ELC", 155, filaRes);
                    g2d.drawString(sElc, 195, filaRes);
                    filaRes += 10;
                }
                if (tace > 0) {
                    g2d.drawString("ACE", 155, filaRes);
                    g2d.drawString(sAce, 195, filaRes);
                    filaRes += 10;
                }
                if (tebe > 0) {
                    g2d.drawString("EBE", 155, filaRes);
                    g2d.drawString(sEbe, 195, filaRes);
                    filaRes += 10;
                }
                if (tabe > 0) {
                    g2d.drawString("ABE", 155, filaRes);
                    g2d.drawString(sAbe, 195, filaRes);
                    filaRes += 10;
                }
                if (tits > 0) {
                    g2d.drawString("ITS", 155, filaRes);
                    g2d.drawString(sIts, 195, filaRes);
                    filaRes += 10;
                }
                if (tvts > 0) {
                    g2d.drawString("VTS", 155, filaRes);
                    g2d.drawString(sVts, 195, filaRes);
                    filaRes += 10;
                }
                if (tadu > 0) {
                    g2d.drawString("ADU", 155, filaRes);
                    g2d.drawString(sAdu, 195, filaRes);
                    filaRes += 10;
                }
                // A total that is zero or negative is shown as 0.00 on the TOTAL line at y 655.
                if (vtot > 0) {
                    g2d.drawString(sTotal, 195, 655);
                } else {
                    g2d.drawString("0.00", 195, 655);
                }
            }
        }
        // Attachments page. Only the driver instance has docu, so the item pages, with infoAdi
        // false and docu null, fall through to the final return.
        if (infoAdi == false) {
            try {
                if (docu != null) {
                    // The frame spans x 106 to 490 and y 22 to 645, with everything shifted right
                    // by incre. Document rows start at 135 and step 10 units, with no page break.
                    int filaRes = 115;
                    int incre = 90;
                    g2d.setFont(fnt_8);
                    dbg.drawLine(16 + incre, 22, 400 + incre, 22);
                    dbg.drawLine(16 + incre, 645, 400 + incre, 645);
                    dbg.drawLine(16 + incre, 22, 16 + incre, 645);
                    dbg.drawLine(400 + incre, 22, 400 + incre, 645);
                    g2d.drawString("Pagina de Documentos Adjuntos", 110 + incre, 37);
                    dbg.drawLine(19 + incre, 50, 395 + incre, 50);
                    g2d.drawString("Valores de Referencia", 20 + incre, 60);
                    g2d.drawString("Liquidacion", 170 + incre, 60);
                    g2d.drawString("Model   Items", 240 + incre, 60);
                    g2d.setFont(fnt_8_i);
                    g2d.drawString((String) ht.get("sad_reg_serial") + "  " + (String) ht.get("sad_reg_nber"), 20 + incre, 70);
                    g2d.setFont(fnt_8);
                    // Same date reordering as on the item form; values shorter than 10 characters
                    // print unchanged.
                    sad_reg_date = (String) ht.get("sad_reg_date");
                    if (sad_reg_date.length() >= 10) {
                        sad_reg_date = sad_reg_date.substring(8, 10) + "/" + sad_reg_date.substring(5, 7) + "/" + sad_reg_date.substring(0, 4);
                    }
                    g2d.drawString(sad_reg_date, 60 + incre, 70);
                    g2d.drawString((String) ht.get("sad_typ_dec") + "  " + (String) ht.get("sad_typ_proc"), 240 + incre, 70);
                    g2d.drawString((String) ht.get("sad_itm_total"), 279 + incre, 70);
                    g2d.drawString("Ref. Dec.  " + (String) ht.get("sad_reg_year") + "  /  " + (String) ht.get("key_nber"), 20 + incre, 80);
                    g2d.drawString("Declaran.", 180 + incre, 80);
                    g2d.drawString((String) ht.get("key_dec"), 225 + incre, 80);
                    g2d.drawString((String) ht.get("dec_nam"), 225 + incre, 90);
                    dbg.drawLine(19 + incre, 105, 395 + incre, 105);
                    g2d.drawString("Codigo", 43 + incre, filaRes);
                    g2d.drawString("Referencia", 150 + incre, filaRes);
                    g2d.drawString("Fecha", 347 + incre, filaRes);
                    filaRes += 20;
                    String fechaAdj = "";
                    // One line per attached document, drawn in order.
                    for (int i = 0; i < docu.length; i++) {
                        g2d.drawString(docu[i][2], 43 + incre, filaRes);
                        g2d.drawString(docu[i][4], 100 + incre, filaRes);
                        fechaAdj = docu[i][5];
                        // Attachment dates are reordered like the registration date when they have
                        // at least 10 characters.
                        if (fechaAdj.length() >= 10) {
                            fechaAdj = fechaAdj.substring(8, 10) + "/" + fechaAdj.substring(5, 7) + "/" + fechaAdj.substring(0, 4);
                        }
                        g2d.drawString(fechaAdj, 347 + incre, filaRes);
                        filaRes += 10;
                    }
                    // Returned from inside the try. If drawing throws, the exception is printed,
                    // and the final return still reports PAGE_EXISTS, so the partly drawn page is
                    // printed.
                    return PAGE_EXISTS;
                }
            } catch (Exception ex) {
                System.out.println("Error en imprimir documentos adjuntos");
                ex.printStackTrace();
            }
        } else if (infoAdi == true) {
            if (adic != null) {
                int filaRes = 105;
                int incre = 90;
                g2d.setFont(fnt_8);
                dbg.drawLine(16 + incre, 22, 400 + incre, 22);
                g2d.drawString("Pagina de Informacion Adicional de la Declaracion", 100 + incre, 37);
                dbg.drawLine(19 + incre, 50, 400 + incre, 50);
                g2d.drawString("Referencia de Aduana", 20 + incre, 60);
                g2d.drawString("Liquidacion", 170 + incre, 60);
                g2d.drawString("Model   Items", 240 + incre, 60);
                g2d.setFont(fnt_8_i);
                g2d.drawString((String) ht.get("sad_reg_serial") + "  " + (String) ht.get("sad_reg_nber"), 20 + incre, 70);
                g2d.setFont(fnt_8);
                sad_reg_date = (String) ht.get("sad_reg_date");
                if (sad_reg_date.length() >= 10) {
                    sad_reg_date = sad_reg_date.substring(8, 10) + "/" + sad_reg_date.substring(5, 7) + "/" + sad_reg_date.substring(0, 4);
                }
                g2d.drawString(sad_reg_date, 60 + incre, 70);
                g2d.drawString((String) ht.get("sad_typ_dec") + "  " + (String) ht.get("sad_typ_proc"), 240 + incre, 70);
                g2d.drawString((String) ht.get("sad_itm_total"), 279 + incre, 70);
                g2d.drawString("Referen. " + (String) ht.get("sad_reg_year") + "  /  " + (String) ht.get("key_nber"), 20 + incre, 80);
                g2d.drawString("Declaran.", 180 + incre, 80);
                g2d.drawString((String) ht.get("key_dec"), 225 + incre, 80);
                g2d.drawString((String) ht.get("dec_nam"), 225 + incre, 90);
                dbg.drawLine(19 + incre, 105, 400 + incre, 105);
                // Text lines start at 125 and step 10 units. For example, 3 lines print at 125,
                // 135 and 145, and the box closes at 165.
                filaRes += 20;
                for (int i = 0; i < adic.length; i++) {
                    g2d.drawString(adic[i], 20 + incre, filaRes);
                    filaRes += 10;
                }
                // Side and bottom borders are drawn after the loop because their length depends on
                // filaRes.
                dbg.drawLine(16 + incre, 22, 16 + incre, filaRes + 10);
                dbg.drawLine(400 + incre, 22, 400 + incre, filaRes + 10);
                dbg.drawLine(16 + incre, filaRes + 10, 400 + incre, filaRes + 10);
                return PAGE_EXISTS;
            }
        }
        // Item pages, and an extra page whose data is null, end here and are still reported as
        // printed.
        return PAGE_EXISTS;
    }

    /**
     * Entry point. It builds a driver instance sp from the header map, item rows, tax tables and
     * font family, computes every total and the paging, shows the page and print dialogs for the
     * first print service, and prints each page with its own instance. The fields of the instance
     * it is called on are not used. Any exception is printed and rethrown.
     */
    @SuppressWarnings("deprecation")
    public void printDecla(HashMap hasht, String[][] it, Vector ob, String LETRA) throws Exception {
        ImpresionDeclaracionCourier sp = new ImpresionDeclaracionCourier();
        //Se asigna los valores del objeto a las variabalees globales
        String sad_reg_serial = "";
        String strAdic, strAux;
        sp.ht = hasht;
        sp.it = it;
        sp.ob = ob;
        // An ADJUNTOS entry, when present, must be a String[][]; without it no attachments page is
        // printed.
        Object objeto = hasht.get("ADJUNTOS");
        sp.docu = null;
        if (objeto != null) {
            sp.docu = (String[][]) objeto;
        }
        // The driver starts in item-form mode; the flags are switched only just before the extra
        // pages print.
        sp.adic = null;
        sp.adicionales = false;
        sp.infoAdi = false;
        try {
            String conDatos = (String) sp.ht.get("CONDATOS");
            // Any value other than "S" prints only a console message. A missing key makes equals
            // throw, and the outer catch prints and rethrows that.
            if (conDatos.equals("S")) {
                //Obtiene las instrucciones de variacion
                strAdic = (String) sp.ht.get("sad_txt");
                int strAdicLong = 0;
                // Text that is null or one character long leaves adic null, which suppresses the
                // additional-information page.
                if (strAdic == null || strAdic.length() <= 1) {
                } else {
                    int caracPorLineas = 77;
                    int posiStr = caracPorLineas, diviStr = 0, indiceAdic = 0;
                    strAux = "";
                    // Cuts the text into 77-character pieces with a hyphen added. For example, 200
                    // characters give pieces of 0–76 and 77–153, each with a hyphen, and then the
                    // last 46 characters. Exactly 154 characters give two full pieces and an empty
                    // third entry.
                    if (strAdic.length() > caracPorLineas) {
                        strAdicLong = strAdic.length();
                        diviStr = strAdicLong / caracPorLineas;
                        sp.adic = new String[diviStr + 1];
                        strAux = strAdic;
                        while (diviStr > 0) {
                            if (strAux.length() < caracPorLineas) {
                                sp.adic[indiceAdic] = strAux;
                                break;
                            }
                            sp.adic[indiceAdic] = strAux.substring(0, caracPorLineas) + "-";
                            strAux = strAdic.substring(posiStr);
                            diviStr = strAux.length() / caracPorLineas;
                            indiceAdic += 1;
                            posiStr += caracPorLineas;
                        }
                        // Stores whatever remains after the last full piece; the array has
                        // length/77 + 1 slots, so this index is always within it.
                        sp.adic[indiceAdic] = strAux;
                    } else {
                        sp.adic = new String[1];
                        sp.adic[0] = strAdic;
                    }
                    // Line breaks inside a piece become spaces, so each entry prints on one line.
                    for (int i = 0; i < sp.adic.length; i++) {
                        sp.adic[i] = sp.adic[i].replace('\n', ' ');
                        sp.adic[i] = sp.adic[i].replace('\r', ' ');
                    }
                }

                String sad_flw = (String) sp.ht.get("sad_flw");
                // Only with sad_flw "1" does tama cover ob, enabling both tax loops below;
                // otherwise every tax total stays zero.
                if (sad_flw.equals("1")) {
                    sp.tama = sp.ob.size();
                    sp.taxItm = null;
                }
                double parcial = 0;
                sp.tfob = 0;
                sp.tcif = 0;
                String sonIguales = "S";
                // Each origin value in column 5 must contain a hyphen. The text before it is
                // compared across all rows, and a value without a hyphen makes substring throw.
                int posOri = sp.it[0][5].indexOf("-");
                String datoPais = "";
                datoPais = sp.it[0][5].substring(0, posOri);
                for (int i = 0; i < sp.it.length; i++) {
                    posOri = sp.it[i][5].indexOf("-");
                    //Si no son iguales, cambiar bandera
                    if (!datoPais.equals(sp.it[i][5].substring(0, posOri))) {
                        sonIguales = "N";
                    }
                    // FOB (column 24) and CIF (column 20) are summed over every row of it, not
                    // just the counted items.
                    parcial = Double.parseDouble(sp.it[i][24]);
                    sp.tfob += parcial;
                    parcial = Double.parseDouble(sp.it[i][20]);
                    sp.tcif += parcial;
                }
                sp.descripOrigen = sonIguales;
                /*
                 * Ajusta el valor del impuesto sobre la factura para los
                 * items.
                 */
                System.out.println("sp.TAMA : " + sp.tama);
                // For each item, sums its non-blank tax amounts and passes the sum to
                // getTotalImpuestoItem, which may replace column 25 of the item row. The it array
                // must have at least tama rows.
                for (int i = 0; i < sp.tama; i++) {
                    double tim = 0;
                    sp.taxItm = (String[][]) sp.ob.get(i);
                    for (int j = 0; j < sp.taxItm.length; j++) {
                        if (sp.taxItm[j][3] != null && !sp.taxItm[j][3].equals(" ")) {
                            tim += Double.parseDouble(sp.taxItm[j][3]);
                        }
                    }
                    System.out.println("sp.it arreglo tiene cantidad de elementos : " + sp.it.length);
                    sp.it[i][25] = getTotalImpuestoItem(sad_reg_serial, sp.it[i][25], tim);
                }

                sp.item1 = "S";
                sp.item2 = "S";
                sp.item3 = "S";
                sp.ultimo = "S";

                // sad_itm_total must be a numeric string; it drives both the page count and the
                // item ranges.
                sp.sad_itm_total = Integer.parseInt((String) sp.ht.get("sad_itm_total"));

                // Page 1 holds 11 items and every later page 26. For example, 40 items leave 29
                // after page 1: 29 / 26 = 1 with remainder 3, giving 3 pages. Exactly 37 items
                // give remainder 0 and 2 pages.
                if (sp.sad_itm_total <= 11) {
                    sp.totalPaginas = 1;
                } else {
                    int pagAuxiliar = sp.sad_itm_total - 11;
                    sp.totalPaginas = 1;
                    int coc = pagAuxiliar / 26;
                    int resto2 = pagAuxiliar % 26;
                    if (resto2 == 0) {
                        sp.totalPaginas = coc + 1;
                    } else {
                        sp.totalPaginas += coc + 1;
                    }
                }

                int tPaginas = sp.totalPaginas;
                int contador = 0, rangosI = 0, rangosF = 0, totalItems = sp.sad_itm_total;
                sp.contadorPag = contador;
                sp.proximos = 0;
                // Only these totals are reset here. The others start at zero anyway because sp is
                // a freshly created instance.
                sp.tdai = 0;
                sp.tiva = 0;
                sp.tespe = 0;
                sp.totrNew = 0;
                sp.tivadai = 0;

                /*
                 * Obtiene los totales de los impuestos de dai, iva y otros
                 * impuestos.
                 */
                if (sad_flw.equals("1")) {
                    // DAI, IVA and GAS through PPI each add to their own total and to tivadai. OTR
                    // and ELC through ADU keep only their own totals. tespe collects every type
                    // other than DAI, IVA and a single space, so it overlaps the separate totals.
                    // A single-space amount counts as none, as above; a type whose amount is null
                    // or empty throws here.
                    for (int i = 0; i < sp.tama; i++) {
                        // The tax table at item index i, summed into the declaration-wide totals.
                        sp.taxItm = (String[][]) sp.ob.get(i);
                        for (int j = 0; j < sp.taxItm.length; j++) {
                            if (sp.taxItm[j][0] != null && !" ".equals(sp.taxItm[j][3])) {
                                if (sp.taxItm[j][0].equals("DAI")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tdai += parcial;
                                    sp.tivadai += parcial;
                                }
                                if (sp.taxItm[j][0].equals("IVA")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tiva += parcial;
                                    sp.tivadai += parcial;
                                }
                                if (sp.taxItm[j][0].equals("GAS")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tgas += parcial;
                                    sp.tivadai += parcial;
                                }
                                if (sp.taxItm[j][0].equals("ECE")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tece += parcial;
                                    sp.tivadai += parcial;
                                }
                                if (sp.taxItm[j][0].equals("ACI")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.taci += parcial;
                                    sp.tivadai += parcial;
                                }
                                if (sp.taxItm[j][0].equals("ECI")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.teci += parcial;
                                    sp.tivadai += parcial;
                                }
                                if (sp.taxItm[j][0].equals("ISA")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tisa += parcial;
                                    sp.tivadai += parcial;
                                }
                                if (sp.taxItm[j][0].equals("AIV")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.taiv += parcial;
                                    sp.tivadai += parcial;
                                }
                                if (sp.taxItm[j][0].equals("ALC")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.talc += parcial;
                                    sp.tivadai += parcial;
                                }
                                if (sp.taxItm[j][0].equals("EMA")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tema += parcial;
                                    sp.tivadai += parcial;
                                }
                                if (sp.taxItm[j][0].equals("PPI")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tppi += parcial;
                                    sp.tivadai += parcial;
                                }
                                if (sp.taxItm[j][0].equals("OTR")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.totrNew += parcial;
                                }
                                // A single-space type is excluded from tespe; every other type,
                                // including the separately totalled ones, is added.
                                if (!(sp.taxItm[j][0].equals("DAI")) && !(sp.taxItm[j][0].equals("IVA")) && !(sp.taxItm[j][0].equals(" "))) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tespe += parcial;

                                }
                                if (sp.taxItm[j][0].equals("ELC")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.telc += parcial;
                                }
                                if (sp.taxItm[j][0].equals("ACE")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tace += parcial;
                                }
                                if (sp.taxItm[j][0].equals("EBE")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tebe += parcial;
                                }
                                if (sp.taxItm[j][0].equals("ABE")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tabe += parcial;
                                }
                                if (sp.taxItm[j][0].equals("ITS")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tits += parcial;
                                }
                                if (sp.taxItm[j][0].equals("VTS")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tvts += parcial;
                                }
                                if (sp.taxItm[j][0].equals("ADU")) {
                                    parcial = Double.parseDouble(sp.taxItm[j][3]);
                                    sp.tadu += parcial;
                                }
                            }
                        }
                    }
                }

                // The otros value must be present. A single space means none; anything else must
                // parse as a number and becomes the starting value of totr.
                sp.totr = 0;
                String strOtr = (String) sp.ht.get("otros");
                if (!strOtr.equals(" ")) {
                    parcial = Double.parseDouble((String) sp.ht.get("otros"));
                    sp.totr = parcial;
                }
                // Each TASAS amount adds to totr, with a null or single-space amount counting as
                // 0.
                if (sp.ht.containsKey("TASAS")) {
                    sp.tasas = (String[][]) sp.ht.get("TASAS");
                    if (sp.tasas != null) {
                        for (int i = 0; i < sp.tasas.length; i++) {
                            parcial = 0;
                            if (sp.tasas[i][1] != null && !sp.tasas[i][1].equals(" ")) {
                                parcial = Double.parseDouble(sp.tasas[i][1]);
                            }
                            sp.totr += parcial;
                        }
                    }
                }

                // Attributes shared by the dialogs and every print call: letter paper with the
                // printable area below.
                PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
                aset.add(MediaSizeName.NA_LETTER);

                // Area starting 5 mm in from the left and top, 205.9 by 271.4 mm. On letter paper
                // (215.9 by 279.4 mm) this leaves 5 mm on the right and 3 mm at the bottom.
                MediaPrintableArea mpa = new MediaPrintableArea(5f, 5f, 205.9f, 271.4f, MediaPrintableArea.MM);
                aset.add(mpa);

                // One fresh instance per page, so each page's number and item range do not
                // interfere with another's.
                ImpresionDeclaracionCourier arrImp[] = new ImpresionDeclaracionCourier[tPaginas];
                for (int i = 0; i < arrImp.length; i++) {
                    arrImp[i] = new ImpresionDeclaracionCourier();
                }

                PrinterJob pj = PrinterJob.getPrinterJob();
                pj.setPrintable(sp);

                // Only the first print service found is used. With none installed the method
                // returns without printing or reporting anything.
                PrintService[] services = PrinterJob.lookupPrintServices();
                if (services.length > 0) {
                    try {
                        pj.setPrintService(services[0]);
                        pj.pageDialog(aset);
                        sp.LETRA = LETRA;
                        // If the user cancels the print dialog, nothing is printed and the method
                        // returns.
                        if (pj.printDialog(aset)) {
                            if (tPaginas >= 1) {
                                rangosI = 0;
                                arrImp[0].pagina = 1;
                                // Copies the header, items, tax tables and all totals into each
                                // page instance. docu and adic are not copied, so page instances
                                // never draw the extra pages.
                                for (int i = 0; i < tPaginas; i++) {
                                    contador++;
                                    arrImp[i].contadorPag = contador;
                                    arrImp[i].totalPaginas = tPaginas;
                                    arrImp[i].ht = sp.ht;
                                    arrImp[i].it = sp.it;
                                    arrImp[i].tasas = sp.tasas;
                                    arrImp[i].taxItm = sp.taxItm;
                                    arrImp[i].ob = sp.ob;
                                    arrImp[i].item1 = sp.item1;
                                    arrImp[i].item2 = sp.item2;
                                    arrImp[i].item3 = sp.item3;
                                    arrImp[i].ultimo = "N";
                                    arrImp[i].descripOrigen = sp.descripOrigen;
                                    arrImp[i].tdai = sp.tdai;
                                    arrImp[i].tiva = sp.tiva;
                                    arrImp[i].tivadai = sp.tivadai;
                                    arrImp[i].tfob = sp.tfob;
                                    arrImp[i].tcif = sp.tcif;
                                    arrImp[i].tespe = sp.tespe;
                                    arrImp[i].tgas = sp.tgas;
                                    arrImp[i].tece = sp.tece;
                                    arrImp[i].taci = sp.taci;
                                    arrImp[i].teci = sp.teci;
                                    arrImp[i].tisa = sp.tisa;
                                    arrImp[i].taiv = sp.taiv;
                                    arrImp[i].talc = sp.talc;
                                    arrImp[i].tema = sp.tema;
                                    arrImp[i].tppi = sp.tppi;
                                    arrImp[i].totr = sp.totr; 
                                    arrImp[i].totrNew = sp.totrNew; 
                                    arrImp[i].itemInicio = rangosI;
                                    arrImp[i].sad_itm_total = sp.sad_itm_total;
                                    arrImp[i].telc = sp.telc;
                                    arrImp[i].tace = sp.tace;
                                    arrImp[i].tebe = sp.tebe;
                                    arrImp[i].tabe = sp.tabe;
                                    arrImp[i].tits = sp.tits;
                                    arrImp[i].tvts = sp.tvts;
                                    arrImp[i].tadu = sp.tadu;
                                    // Page 1 covers 11 items and each later page 26, starting
                                    // where the previous page ended.
                                    if (contador == 1) {
                                        rangosF = rangosI + 11;
                                    } else {
                                        rangosF = rangosI + 26;
                                    }
                                    // The last range is clamped to the item count; for example,
                                    // with 40 items page 3 covers 37 to 40 and is marked ultimo.
                                    if (rangosF >= totalItems) {
                                        rangosF = totalItems;
                                        arrImp[i].ultimo = "S";
                                    }
                                    arrImp[i].proximos = rangosF;
                                    arrImp[i].LETRA = sp.LETRA;
                                    // Each print call sends one page, since print reports only
                                    // page index 0.
                                    pj.setPrintable(arrImp[i]);
                                    pj.print(aset);
                                    rangosI = rangosF;
                                }
                            }
                            // The attachments page uses the driver, which is the only instance
                            // holding docu; adicionales skips the item form.
                            if (sp.docu != null) {
                                sp.adicionales = true;
                                sp.infoAdi = false;
                                pj.setPrintable(sp);
                                pj.print(aset);
                            }
                            // The additional-information page also uses the driver, now with
                            // infoAdi set; it prints after the attachments page when both exist.
                            if (sp.adic != null) {
                                sp.adicionales = true;
                                sp.infoAdi = true;
                                pj.setPrintable(sp);
                                pj.print(aset);
                                return;
                            }
                        }
                        return;
                    } catch (PrinterException pe) {
                        // The message goes to standard error, and the exception is rethrown to the
                        // outer catch, which prints it again and rethrows it to the caller.
                        System.err.println(pe.getMessage());
                        throw pe;
                    }
                } else {
                    return;
                }
            } else {
                System.out.println("SIN DATOS QUE IMPRIMIR");
            }
            return;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Formats the sum with two decimals. It replaces the given value only when the serial is "5"
     * or "7"; otherwise the value is returned unchanged, except that a plain "0" becomes "0.00".
     */
    private String getTotalImpuestoItem(String serial, String valor, double sumando) {
        String retorno = valor;
        DecimalFormat format = new DecimalFormat("#0.00");
        FieldPosition f = new FieldPosition(0);
        StringBuffer strValor = new StringBuffer();
        format.format(sumando, strValor, f);
        // For example, serial "5" with a sum of 3.5 returns "3.50", whatever value was passed.
        if (serial.equals("5") || serial.equals("7")) {
            retorno = strValor.toString();
        }
        // Only the exact text "0" is rewritten, so values such as "0.0" pass through as given.
        if (retorno.equals("0")) {
            retorno = "0.00";
        }
        return retorno;
    }
}
