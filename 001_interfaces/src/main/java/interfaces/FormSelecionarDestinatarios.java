package interfaces;

import java.util.TreeMap;

/**
 * Modal dialog with the recipients found for a campaign and a check column to keep or leave out
 * each: FormParticipantes with its own title and column.
 */
public class FormSelecionarDestinatarios extends FormParticipantes {

    public FormSelecionarDestinatarios(java.awt.Frame parent, TreeMap<String, Boolean> map) {
        super(parent, map, "Selecionar Destinat\u00e1rios", "Selecionado");
    }
}
