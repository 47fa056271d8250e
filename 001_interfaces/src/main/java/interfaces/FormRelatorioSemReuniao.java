package interfaces;

import java.awt.Frame;

/**
 * Relatório → Células sem Reunião: the form of FormRelatorioSemOferta on icp.reuniao. Its report
 * lists the active cells in scope that had no meeting in the month ("Hoje" or the one chosen).
 */
public class FormRelatorioSemReuniao extends FormRelatorioSemOferta
{
	public FormRelatorioSemReuniao(Frame parent)
	{
		super(parent, "reuniao", "ReportCelulasSemReuniao", "C\u00e9lulas Sem Reuni\u00f5es");
	}
}
