// Turns every page of original.pdf by the given clockwise degrees with pdf-lib and streams the
// result to the app's PdfRotation bridge as Base64 chunks, then reports the outcome.
async function rotatePdf(degrees) {
  try {
    const source = await (await fetch("original.pdf")).arrayBuffer();
    const pdf = await PDFLib.PDFDocument.load(source);
    for (const page of pdf.getPages()) {
      page.setRotation(PDFLib.degrees((page.getRotation().angle + degrees) % 360));
    }
    const bytes = await pdf.save();
    for (let start = 0; start < bytes.length; start += 48 * 1024) {
      let binary = "";
      for (const b of bytes.subarray(start, start + 48 * 1024)) binary += String.fromCharCode(b);
      if (!PdfRotation.write(btoa(binary))) return;
    }
    PdfRotation.finish(true);
  } catch (e) {
    PdfRotation.finish(false);
  }
}
