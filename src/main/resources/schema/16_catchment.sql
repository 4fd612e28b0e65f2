-- Catchments, their points and SDAGEs
CREATE TABLE aep_captages (
  idcaptage INTEGER, identifiant VARCHAR, nom VARCHAR, bassin INTEGER, departement VARCHAR, codebnpe VARCHAR,
  typeprelevement INTEGER, ouvragesdage BOOLEAN, ouvragegrenelle BOOLEAN, codeme VARCHAR, numaac VARCHAR,
  etatetude INTEGER, etatdiagnosticpression INTEGER, etatplanaction INTEGER, problematique VARCHAR,
  surfaceaac DOUBLE PRECISION, captageabandonne BOOLEAN, causeabandon VARCHAR, derogationnonconformite BOOLEAN,
  orientationagricole VARCHAR
);
CREATE TABLE aep_captages_points (idcaptage INTEGER, codebss VARCHAR, maitreouvrage INTEGER, pointprincipal BOOLEAN);
CREATE TABLE aep_captages_sdages (
  idcaptage INTEGER, datedebut TIMESTAMP, datefin TIMESTAMP, codesdage INTEGER, commentaires VARCHAR,
  codeintervenant INTEGER
);
