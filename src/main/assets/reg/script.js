(function () {
  /* Registration page (sfpregw.inicio in the frame of the web/frameset.html frameset): puts the NRCs
     typed in the app (Udeapp.getNrc(i)) in the registration form's nrc1, nrc2, ... fields and submits
     it, once per frameset; then reports Udeapp.success(). Udeapp.failed() when the page has no
     registration form or no NRC was typed. */
  if (window.udeappSent) return;
  var docs = [document];
  for (var i = 0; i < window.frames.length; i++) {
    try { docs.push(window.frames[i].document); } catch (e) { }
  }
  for (var k = 0; k < docs.length; k++) {
    var form = docs[k].forms ? docs[k].forms["forma"] : null;
    if (!form) continue;
    var filled = false;
    for (var n = 0; n < 50; n++) {
      var nrc;
      try { nrc = Udeapp.getNrc(n); } catch (e) { break; }
      if (!nrc) continue;
      var field = form.elements["nrc" + (n + 1)];
      if (!field) {
        field = docs[k].createElement("input");
        field.type = "hidden";
        field.name = "nrc" + (n + 1);
        form.appendChild(field);
      }
      field.value = nrc;
      filled = true;
    }
    if (!filled) break;
    window.udeappSent = true;
    form.submit();
    Udeapp.success();
    return;
  }
  Udeapp.failed();
})();
