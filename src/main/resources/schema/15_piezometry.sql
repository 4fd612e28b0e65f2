-- Piezometry: the piezometers, their chronicles and events, chart scales and situation maps
CREATE TABLE piezometres (
  codepiezometre INTEGER, codebss VARCHAR, nom VARCHAR, codenature INTEGER, datecreation TIMESTAMP, datefermeture TIMESTAMP,
  x DOUBLE PRECISION, y DOUBLE PRECISION, typeprojection INTEGER, altitude DOUBLE PRECISION, expressioncote INTEGER,
  modegisement INTEGER, commentaires VARCHAR, codecommune VARCHAR, codecontact INTEGER, designation VARCHAR, typepointeau VARCHAR,
  codebassinversant DOUBLE PRECISION, adresse VARCHAR, localisation VARCHAR, codepays VARCHAR, codequalitointer VARCHAR,
  codeetat DOUBLE PRECISION, jobexecutionid INTEGER, loginmaj VARCHAR, datemaj TIMESTAMP, nbtournees INTEGER,
  codecommunedeclaration VARCHAR
);
-- every data type of a piezometer (typeid -1: the piezometric level); the deleted measures wait in chroniques_brutes_suppr
CREATE TABLE chroniques_brutes (
  codepiezometre INTEGER, typeid INTEGER, datemesure TIMESTAMP, valeurmesure DOUBLE PRECISION, valeurngf DOUBLE PRECISION,
  cotechronique DOUBLE PRECISION, valeurmesurecorrigee DOUBLE PRECISION, valeurngfcorrigee DOUBLE PRECISION,
  profondeurcapteur DOUBLE PRECISION, modemesure INTEGER, statutmesure INTEGER, qualificationmesure INTEGER, naturemesure VARCHAR,
  modeobtention INTEGER, pointinitial INTEGER, referencealtimetrique DOUBLE PRECISION, repere DOUBLE PRECISION,
  coderesponsablevalidation INTEGER, codegestionnaire INTEGER, codeproducteur INTEGER, jobexecutionid INTEGER,
  datecreation TIMESTAMP, datemaj TIMESTAMP, loginmaj VARCHAR
);
CREATE TABLE chroniques_brutes_suppr (LIKE chroniques_brutes);
CREATE TABLE evenements (
  codepiezometre INTEGER, numero INTEGER, dateevenement TIMESTAMP, volt DOUBLE PRECISION, ns DOUBLE PRECISION, nc DOUBLE PRECISION,
  commentaires VARCHAR, chgtpiles VARCHAR, graphique VARCHAR, exportbanque VARCHAR, type VARCHAR, probleme VARCHAR, solution VARCHAR,
  heureevenement TIMESTAMP, razstation VARCHAR, valeurcalee DOUBLE PRECISION, temperaturesonde DOUBLE PRECISION,
  temperaturecentrale DOUBLE PRECISION, codecontact INTEGER, datecloture TIMESTAMP, codecampagne INTEGER, datemaj TIMESTAMP,
  loginmaj VARCHAR, datedebut TIMESTAMP, datefin TIMESTAMP, params VARCHAR, downloaddata BOOLEAN, majalimtransmission BOOLEAN,
  testtransmission BOOLEAN, majrecalibration BOOLEAN, majalimentationcapteur BOOLEAN, dateremplacementpiletransmission TIMESTAMP,
  voltcapteur DOUBLE PRECISION, dateremplacementpilecapteur TIMESTAMP, dessicantremplace BOOLEAN, jointstorriquesremplaces BOOLEAN,
  majfirmware BOOLEAN, commentairetransmission VARCHAR, jobexecutionid BIGINT
);
CREATE TABLE piezometres_echelles (
  codebss VARCHAR, min_annee DOUBLE PRECISION, max_annee DOUBLE PRECISION, min_total DOUBLE PRECISION, max_total DOUBLE PRECISION,
  iterations_annee DOUBLE PRECISION, grillex_annee VARCHAR, grilley_annee VARCHAR, type VARCHAR, afficherdata BOOLEAN
);
-- the other tables that a piezometer's deletion empties
CREATE TABLE suivi_aep (identifiant VARCHAR);
CREATE TABLE piezometres_previsions (codepiezo INTEGER);
CREATE TABLE intervenants_liste_piezo (codepiezometre INTEGER);
CREATE TABLE piezometre_photo (codepiezometre INTEGER);
CREATE TABLE courbes_references (codepiezometre INTEGER);
CREATE TABLE piezometre_bulletins (codepiezometre INTEGER);
CREATE TABLE ades_liste_piezometres (codebss VARCHAR, projet VARCHAR);
-- situation maps of each station type, read by column position (select *): their columns stand in this order
CREATE TABLE piezo_carte_situation (
  idcarte INTEGER, nomcarte VARCHAR, datecalcul TIMESTAMP, loginmaj VARCHAR, datemaj TIMESTAMP, nbvaleurs INTEGER, statut INTEGER,
  params VARCHAR, progress DOUBLE PRECISION, typeindicateur INTEGER, typecalcul VARCHAR, debutperiode TIMESTAMP, finperiode TIMESTAMP,
  recurrence VARCHAR, typeid INTEGER, programmation BOOLEAN, droitacces VARCHAR, pardefaut BOOLEAN, utilisepredict BOOLEAN
);
CREATE TABLE pluvio_carte_situation (LIKE piezo_carte_situation);
CREATE TABLE hydro_carte_situation (LIKE piezo_carte_situation);
CREATE TABLE qualito_carte_situation (LIKE piezo_carte_situation);
