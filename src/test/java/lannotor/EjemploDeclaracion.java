package lannotor;

import java.util.HashMap;
import java.util.Vector;

/**
 * Plays the back-end program that calls printDecla: it fills a declaration with only the keys and
 * columns the class reads and prints it. Run against the built classes, with a display:
 * java -cp target/classes src/test/java/lannotor/EjemploDeclaracion.java
 * With 12 items, accepting both dialogs prints 4 pages: "Pagina 1 de 2", "Pagina 2 de 2", the
 * attached-documents page and the additional-information page. The tests build their data here too.
 */
public class EjemploDeclaracion {

    public static void main(String[] args) throws Exception {
        new ImpresionDeclaracionCourier().printDecla(declaracion(12), items(12), impuestos(12), "");
        // The dialogs leave a hidden window that keeps the AWT thread, and so the JVM, running.
        System.exit(0);
    }

    /**
     * The hasht of a declaration with the given number of items, the attached documents and an
     * additional text longer than 77 characters.
     */
    public static HashMap<String, Object> declaracion(int totalItems) {
        HashMap<String, Object> hasht = new HashMap<>();
        hasht.put("CONDATOS", "S");
        hasht.put("sad_flw", "1");
        hasht.put("sad_itm_total", String.valueOf(totalItems));
        hasht.put("sad_txt", "MERCANCIA PARA USO PERSONAL ENVIADA POR COURIER. "
                + "SE ADJUNTAN FACTURA COMERCIAL Y GUIA AEREA DEL ENVIO.");
        hasht.put("otros", "2.50");
        hasht.put("TASAS", new String[][] {{null, "3.00"}});
        hasht.put("ADJUNTOS", new String[][] {
            {null, null, "380", null, "FAC-2026-0098", "2026-12-01"},
            {null, null, "740", null, "AWB-55512345", "2026-12-03"}});
        hasht.put("EL_DECLARANTE", "004");
        hasht.put("sad_consignee", "0614-010101-101-1");
        hasht.put("nit_declarante", "0614-090909-109-9");
        hasht.put("sad_typ_dec", "IM");
        hasht.put("sad_typ_proc", "4");
        hasht.put("sad_reg_date", "2026-12-15");
        hasht.put("sad_reg_serial", "C");
        hasht.put("sad_reg_nber", "1234");
        hasht.put("sad_reg_year", "2026");
        hasht.put("key_cuo", "07");
        hasht.put("cuo_nam", "AEROPUERTO INTERNACIONAL");
        hasht.put("sad_top_cod", "3");
        hasht.put("top_dsc", "COURIER");
        hasht.put("cmp_nam", "ENVIOS RAPIDOS S.A.");
        hasht.put("sad_manif_nber", "M-2026-777");
        hasht.put("key_nber", "REF-42");
        hasht.put("pais_exp", "US");
        hasht.put("key_dec", "0614-090909-109-9");
        hasht.put("dec_nam", "AGENCIA ADUANAL DEMO");
        hasht.put("sad_trsp_iddepar", "AVIANCA");
        hasht.put("sad_pack_total", String.valueOf(totalItems));
        hasht.put("sad_tod_nam", "CERT-01");
        return hasht;
    }

    /**
     * One row per item: the first half of the items belong to one consignee and the rest to
     * another. Each item has FOB 100.00, CIF 110.00 and taxes of 20.80.
     */
    public static String[][] items(int totalItems) {
        String[][] it = new String[totalItems][26];
        for (int i = 0; i < totalItems; i++) {
            boolean primero = i < (totalItems + 1) / 2;
            it[i][0] = primero ? "0614-010101-101-1" : "0614-020202-102-2";
            it[i][1] = String.valueOf(i + 1);
            it[i][2] = "85171200";
            it[i][3] = "000";
            it[i][4] = primero ? "ANA LOPEZ" : "CARLOS PEREZ";
            it[i][5] = "US-ESTADOS UNIDOS";
            it[i][10] = "IM";
            it[i][11] = "4000";
            it[i][18] = "ARTICULO " + (i + 1);
            it[i][19] = "1";
            it[i][20] = "110.00";
            it[i][24] = "100.00";
            it[i][25] = "20.80";
        }
        return it;
    }

    /**
     * The tax rows of each item: DAI 5.50 at 5%, IVA 14.30 and GAS 1.00.
     */
    public static Vector<String[][]> impuestos(int totalItems) {
        Vector<String[][]> ob = new Vector<>();
        for (int i = 0; i < totalItems; i++) {
            ob.add(new String[][] {
                {"DAI", null, "5", "5.50"},
                {"IVA", null, "13", "14.30"},
                {"GAS", null, "0", "1.00"}});
        }
        return ob;
    }
}
