/*
 * Drives printDecla as a caller would and reads back what reached the printer. Each test builds
 * its data with EjemploDeclaracion, possibly alters a few keys or cells, and calls imprimir. That
 * helper runs a second thread that clicks through the Swing dialogs while printDecla blocks, waits
 * for the CUPS queue to empty, then turns each PDF that newly appeared in ~/PDF into layout text
 * with pdftotext. The tests treat each such text as one page and check it with regular expressions
 * through tiene.
 */
package lannotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Prints through printDecla on the CUPS PDF queue, as a caller does, and reads the pages back.
 * Needs a display (xvfb-run) and the queue of setup-printer.sh.
 */
class ImpresionDeclaracionCourierTest {

    @Test
    void imprimeLaDeclaracionConSusPaginasAdjuntas() throws Exception {
        HashMap<String, Object> hasht = EjemploDeclaracion.declaracion(12);
        Vector<String[][]> ob = EjemploDeclaracion.impuestos(12);
        // A tax row whose amount is a single space has no amount: item 1 and the totals stay as they are.
        String[][] filas = ob.get(0);
        // The first three rows of item 1 are kept, so item 1 still has its GAS 1.00 row as well as
        // the blank one; the GAS total therefore stays 12 × 1.00 = 12.00.
        ob.set(0, new String[][] {filas[0], filas[1], filas[2], {"GAS", null, "0", " "}});
        List<String> paginas = imprimir(hasht, EjemploDeclaracion.items(12), ob, true);

        assertEquals(4, paginas.size());
        String pagina1 = paginas.get(0);
        assertTrue(pagina1.contains("Pagina 1 de 2"));
        assertTrue(tiene(pagina1, "FECHA:\\h*15/12/2026"));
        for (int item = 1; item <= 11; item++) {
            // Each line holds FOB 100.00, CIF 110.00, DAI rate 5, DAI 5.50 and IVA 14.30. Only
            // items 1 to 11 are expected here because page 1 holds 11 items.
            assertTrue(tiene(pagina1, "ARTICULO " + item + "\\h.*100\\.00\\h+110\\.00\\h+5\\h+5\\.50\\h+14\\.30"), "item " + item);
        }
        assertFalse(pagina1.contains("ARTICULO 12"));
        // 12 items of DAI 5.50, IVA 14.30 and GAS 1.00, otros 2.50 and one TASAS row of 3.00.
        assertTrue(tiene(pagina1, "DAI\\h+66\\.00"));
        assertTrue(tiene(pagina1, "IVA\\h+171\\.60"));
        assertTrue(tiene(pagina1, "GAS\\h+12\\.00"));
        // 66.00 DAI + 171.60 IVA + 12.00 GAS + 2.50 otros + 3.00 from the TASAS row gives 255.10.
        assertTrue(tiene(pagina1, "TOTAL\\h+255\\.10"));
        assertFalse(pagina1.contains("TOTALES"));

        String pagina2 = paginas.get(1);
        assertTrue(pagina2.contains("Pagina 2 de 2"));
        assertTrue(tiene(pagina2, "ARTICULO 12\\h"));
        assertFalse(pagina2.contains("ARTICULO 11"));
        // The totals page sums all 12 items: FOB 12 × 100.00 = 1200.00 and CIF 12 × 110.00 =
        // 1320.00, followed by the DAI and IVA totals.
        assertTrue(tiene(pagina2, "TOTALES\\h+1200\\.00\\h+1320\\.00\\h+66\\.00\\h+171\\.60"));

        String documentos = paginas.get(2);
        assertTrue(documentos.contains("Pagina de Documentos Adjuntos"));
        // The ISO dates in ADJUNTOS, such as 2026-12-01, must print as dd/MM/yyyy.
        assertTrue(tiene(documentos, "380\\h+FAC-2026-0098\\h+01/12/2026"));
        assertTrue(tiene(documentos, "740\\h+AWB-55512345\\h+03/12/2026"));

        String adicional = paginas.get(3);
        String texto = (String) hasht.get("sad_txt");
        assertTrue(adicional.contains("Pagina de Informacion Adicional de la Declaracion"));
        // The additional text is cut after 77 characters, and the first piece ends with a hyphen
        // before the line break.
        assertTrue(adicional.contains(texto.substring(0, 77) + "-\n"));
        assertTrue(adicional.contains(texto.substring(77)));
    }

    @Test
    void cuentaLasPaginasDelFormularioSinAdjuntosNiTexto() throws Exception {
        // 11 items fill page 1, each later page takes 26. Without ADJUNTOS and with a one-character
        // sad_txt only the form pages print.
        int[][] casos = {{11, 1}, {37, 2}, {38, 3}};
        for (int[] caso : casos) {
            HashMap<String, Object> hasht = sinAdjuntos(EjemploDeclaracion.declaracion(caso[0]));
            List<String> paginas = imprimir(hasht, EjemploDeclaracion.items(caso[0]),
                    EjemploDeclaracion.impuestos(caso[0]), true);
            assertEquals(caso[1], paginas.size(), caso[0] + " items");
            assertTrue(paginas.get(0).contains("Pagina 1 de " + caso[1]));
            for (String pagina : paginas) {
                assertTrue(pagina.contains("IMPORTACION SIMPLIFICADA COMPRAS EN LINEA"));
            }
        }
    }

    @Test
    void muestraElAvisoSoloCuandoLosNitsDelDeclaranteSonIguales() throws Exception {
        String nit = "0614-150585-103-4";
        // {EL_DECLARANTE, nit_declarante, NIT shown, notice shown}
        String[][] casos = {{"001", nit, "N", "N"}, {"004", nit, "S", "S"}, {"004", "0614-090909-109-9", "S", "N"}};
        for (String[] caso : casos) {
            HashMap<String, Object> hasht = sinAdjuntos(EjemploDeclaracion.declaracion(1));
            hasht.put("EL_DECLARANTE", caso[0]);
            hasht.put("sad_consignee", nit);
            hasht.put("nit_declarante", caso[1]);
            String pagina = imprimir(hasht, EjemploDeclaracion.items(1), EjemploDeclaracion.impuestos(1), true).get(0);
            assertEquals(caso[2].equals("S"), pagina.contains(nit), Arrays.toString(caso));
            assertEquals(caso[3].equals("S"), pagina.contains("NO GENERA CREDITO FISCAL"), Arrays.toString(caso));
        }
    }

    @Test
    void laPartida49111090MuestraLosTotalesDeLaDeclaracion() throws Exception {
        String[][] it = EjemploDeclaracion.items(2);
        // Item 1 gets the heading 49111090 with code 100. It must then show the declaration
        // totals, 2 × 100.00 = 200.00 FOB and 2 × 110.00 = 220.00 CIF, while item 2 keeps its own
        // values.
        it[0][2] = "49111090";
        it[0][3] = "100";
        String pagina = imprimir(sinAdjuntos(EjemploDeclaracion.declaracion(2)), it,
                EjemploDeclaracion.impuestos(2), true).get(0);
        assertTrue(tiene(pagina, "ARTICULO 1\\h.*200\\.00\\h+220\\.00"));
        assertTrue(tiene(pagina, "ARTICULO 2\\h.*100\\.00\\h+110\\.00"));
    }

    @Test
    void sinDatosNoImprimeNada() throws Exception {
        HashMap<String, Object> hasht = EjemploDeclaracion.declaracion(12);
        hasht.put("CONDATOS", "N");
        PrintStream salida = System.out;
        ByteArrayOutputStream capturada = new ByteArrayOutputStream();
        // Standard output is swapped for an autoflushing stream so the message printDecla writes
        // can be read after the call.
        System.setOut(new PrintStream(capturada, true));
        List<String> paginas;
        try {
            paginas = imprimir(hasht, EjemploDeclaracion.items(12), EjemploDeclaracion.impuestos(12), true);
        } finally {
            // Restoring the stream in finally keeps later tests writing to the real console even
            // if imprimir throws.
            System.setOut(salida);
        }
        assertEquals(0, paginas.size());
        assertTrue(capturada.toString().contains("SIN DATOS QUE IMPRIMIR"));
    }

    @Test
    void cancelarElDialogoDeImpresionNoImprimeNada() throws Exception {
        // With aceptar false the page-setup dialog is still accepted, and only the dialog titled
        // Print is cancelled.
        assertEquals(0, imprimir(EjemploDeclaracion.declaracion(12), EjemploDeclaracion.items(12),
                EjemploDeclaracion.impuestos(12), false).size());
    }

    /**
     * Changes the map it is given and returns that same map. Without ADJUNTOS and with a
     * one-character sad_txt, neither the attached-documents page nor the additional-information
     * page is printed.
     */
    private static HashMap<String, Object> sinAdjuntos(HashMap<String, Object> hasht) {
        hasht.remove("ADJUNTOS");
        hasht.put("sad_txt", "X");
        return hasht;
    }

    /** Whether a line of the page holds a match of the pattern (\h is a space within the line). */
    private static boolean tiene(String pagina, String patron) {
        // find looks for a match anywhere in the page. Because \h and . do not match a newline,
        // each pattern has to match within a single line.
        return Pattern.compile(patron).matcher(pagina).find();
    }

    /**
     * Plays the user and the reader: another thread accepts the page-setup dialog and then accepts
     * (Print) or cancels the print dialog while printDecla runs. Once the CUPS queue is empty it
     * returns the text of the PDFs this call added to ~/PDF, in job order.
     */
    private static List<String> imprimir(HashMap<String, Object> hasht, String[][] it, Vector<String[][]> ob,
            boolean aceptar) throws Exception {
        File carpeta = new File(System.getProperty("user.home"), "PDF");
        List<File> antes = pdfs(carpeta);
        // Polls every open window about ten times a second and clicks a button on each JDialog
        // that is showing, for as long as printDecla runs.
        Thread usuario = new Thread(() -> {
            try {
                while (true) {
                    for (Window ventana : Window.getWindows()) {
                        if (ventana instanceof JDialog && ventana.isShowing()) {
                            JDialog dialogo = (JDialog) ventana;
                            // The root pane's default button accepts the dialog; for the Print
                            // dialog it is swapped for Cancel when aceptar is false.
                            AbstractButton boton = dialogo.getRootPane().getDefaultButton();
                            if (!aceptar && "Print".equals(dialogo.getTitle())) {
                                boton = buscarBoton(dialogo, "Cancel");
                            }
                            Thread.sleep(300);
                            // The click waits 300 ms after the dialog is found, then runs on the
                            // event dispatch thread through invokeAndWait, as Swing requires.
                            SwingUtilities.invokeAndWait(boton::doClick);
                        }
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException fin) {
                // printDecla has returned.
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        usuario.start();
        try {
            new ImpresionDeclaracionCourier().printDecla(hasht, it, ob, "");
        } finally {
            // The interrupt makes the sleep throw InterruptedException, which ends the loop. join
            // then stops this call from returning while its clicker is still running.
            usuario.interrupt();
            usuario.join();
        }
        long limite = System.currentTimeMillis() + 120_000;
        // lpstat -o prints nothing once no jobs are left, so the loop waits up to 120 seconds for
        // CUPS to finish writing the PDFs.
        while (!ejecutar("lpstat", "-o").isBlank()) {
            assertTrue(System.currentTimeMillis() < limite, "the CUPS queue did not empty");
            Thread.sleep(200);
        }
        List<File> nuevos = pdfs(carpeta);
        // Taking away the files listed before the call leaves only the PDFs from this call; File
        // equality compares paths.
        nuevos.removeAll(antes);
        List<String> paginas = new ArrayList<>();
        for (File pdf : nuevos) {
            // The PDF font maps "-" to the minus sign.
            paginas.add(ejecutar("pdftotext", "-layout", pdf.getPath(), "-").replace('\u2212', '-'));
        }
        return paginas;
    }

    /**
     * Depth-first search of the component tree. It returns the first button whose text equals the
     * given text, or null when there is none.
     */
    private static AbstractButton buscarBoton(Container contenedor, String texto) {
        for (Component componente : contenedor.getComponents()) {
            if (componente instanceof AbstractButton && texto.equals(((AbstractButton) componente).getText())) {
                return (AbstractButton) componente;
            }
            if (componente instanceof Container) {
                AbstractButton boton = buscarBoton((Container) componente, texto);
                if (boton != null) {
                    return boton;
                }
            }
        }
        return null;
    }

    /** The PDFs in the folder, sorted by the CUPS job number in their names. */
    private static List<File> pdfs(File carpeta) {
        List<File> lista = new ArrayList<>();
        // listFiles returns null when the folder does not exist, which leaves the list empty.
        File[] archivos = carpeta.listFiles((dir, nombre) -> nombre.endsWith(".pdf"));
        if (archivos != null) {
            lista.addAll(Arrays.asList(archivos));
        }
        // Sorting by job number puts the pages in the order CUPS received them, with names lacking
        // a job number first.
        lista.sort((a, b) -> Long.compare(numeroDeTrabajo(a), numeroDeTrabajo(b)));
        return lista;
    }

    private static long numeroDeTrabajo(File pdf) {
        Matcher m = Pattern.compile("job_(\\d+)").matcher(pdf.getName());
        // A name containing job_57 yields 57; any other name yields 0.
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private static String ejecutar(String... comando) throws Exception {
        Process proceso = new ProcessBuilder(comando).redirectErrorStream(true).start();
        // Reading all output before waitFor stops a full pipe from blocking the process; stderr is
        // merged into the same stream.
        String salida = new String(proceso.getInputStream().readAllBytes());
        proceso.waitFor();
        return salida;
    }
}
